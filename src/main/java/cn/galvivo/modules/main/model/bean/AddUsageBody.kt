/*
 * Carries one integer demo_id; the constructor's value overwrites the 0 default.
 */
package cn.galvivo.modules.main.model.bean

class AddUsageBody {
    constructor(demo_id: Int) {
        this.demo_id = demo_id
    }

    var demo_id: Int = 0
}
