// A stand-in for cardslib's CardViewNative (it.gmariotti.cardslib is served by no registry here): the view in the
// layouts that shows a Card's header and rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends LinearLayout {
	protected Card mCard;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return mCard;
	}

	public void setCard(Card card) {
		mCard = card;
		removeAllViews();
		card.addViews(this);
		setElevation(card.isShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
	}

	/** Shows a later card in place of the one this view holds. */
	public void a(Card card) {
		setCard(card);
	}
}
