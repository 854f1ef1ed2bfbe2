package cn.galvivo.bean;

/**
 * The buttons the station's hot page shows under its banner. No file holds it: written from its
 * callers (StationHotBean's button_list).
 */
public class StationHostButtonList {
}
