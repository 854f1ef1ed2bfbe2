package live.ktv.listener;

/** The seat background list's listener (KtvMicBgAdapter): its "add" item at index 0 was tapped. */
public interface MicBgListener {
    void onAddClick();
}
