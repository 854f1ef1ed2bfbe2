/*
 * Which side a viewer backs: none, left or right; PKView starts at None.
 */
package cn.galvivo.ui.view

enum class Support{
    None,
    Left,
    Right
}
