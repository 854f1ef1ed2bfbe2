/*
 * Holds four immutable double components, assigned once in the constructor and never changed.
 */
package app.graphics

class Vector4D {
    val x: Double
    val y: Double
    val z: Double
    val w: Double

    constructor (x: Double, y: Double, z: Double, w: Double) {
        this.x = x
        this.y = y
        this.z = z
        this.w = w
    }
}
