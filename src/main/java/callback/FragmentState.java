package callback;

/**
 * What a list hands its host or its nested lists: an action and its arguments, e.g. the older comment
 * list's ("reply", top comment, reply) and ("delete", top comment, reply).
 */
public interface FragmentState {
    void call(Object... o);
}
