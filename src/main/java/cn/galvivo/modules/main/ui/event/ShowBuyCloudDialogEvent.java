package cn.galvivo.modules.main.ui.event;

/**
 * Posted by the works page's cloud panel (WorksNewCloudFragment) when the cloud info asks for the
 * buy prompt (notices_status 1) and it has not been shown; the works page shows CloudStorageDialog.
 */
public class ShowBuyCloudDialogEvent {
}
