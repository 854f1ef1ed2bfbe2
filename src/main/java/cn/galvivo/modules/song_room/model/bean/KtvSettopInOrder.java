/*
 * Dialog settings for set-top in the order: a show flag, a title, and the texts of the left and
 * right buttons.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvSettopInOrder {
    public int show_dialog;
    public String dialog_title;
    public String dialog_left_text;
    public String dialog_right_text;
}
