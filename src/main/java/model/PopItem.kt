package model

/**
 * One row of the bottom select dialog (BottomPopSelectDialog, DialogListAdapter): its value, the text
 * shown, the row type (0 an option, 1 the confirm row) and whether it is the picked one.
 */
class PopItem(var id: Int, var name: String?, var type: Int, var isSelected: Boolean)
