package card;

import androidx.cardview.widget.CardView;

/**
 * An adapter of a card pager (cn.galvivo.ui.view.CardView.CardViewPage) that hands out the card of
 * each page. No file of the first commit holds this interface: written from PreTemplatePagerAdapter,
 * which implements it under this name, with the one member it overrides.
 */
public interface UploadManager {
    CardView getCardViewAt(int index);
}
