package cn.galvivo.evvivo_component.bean;

/**
 * Identified by name; EvvivoManger compares pages by this field.
 */
public class EvvivoPage {

    public String name;

    public EvvivoPage(String name) {
        this.name = name;
    }
}
