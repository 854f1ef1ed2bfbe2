/*
 * Groups eleven optional callbacks, each defaulting to null, so a caller can set only the ones it
 * needs by name; any of them may therefore be unset when read.
 */
package cn.galvivo.modules.live_trtc.model_view

class LiveV650CallbackHolder(
    var onPrimaryResult: ((Boolean, String?) -> Unit)? = null,
    var onFirstToggle: ((Boolean) -> Unit)? = null,
    var onSecondToggle: ((Boolean) -> Unit)? = null,
    var onThirdToggle: ((Boolean) -> Unit)? = null,
    var onFirstResult: ((Boolean, String?) -> Unit)? = null,
    var onSecondResult: ((Boolean, String?) -> Unit)? = null,
    var onThirdResult: ((Boolean, String?) -> Unit)? = null,
    var onTextResult: ((String?) -> Unit)? = null,
    var onFourthToggle: ((Boolean) -> Unit)? = null,
    var onFirstAction: (() -> Unit)? = null,
    var onSecondAction: (() -> Unit)? = null
)
