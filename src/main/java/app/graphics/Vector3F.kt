/*
 * Holds three immutable float components set once by the constructor.
 */
package app.graphics

class Vector3F {
    val x: Float
    val y: Float
    val z: Float

    constructor (x: Float, y: Float, z: Float) {
        this.x = x
        this.y = y
        this.z = z
    }
}
