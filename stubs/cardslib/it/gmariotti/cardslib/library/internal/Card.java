// A stand-in for cardslib's Card (it.gmariotti.cardslib is served by no registry here): a card with a header,
// shown by CardViewNative. It holds only the members that the forum fragments call.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Card {
	protected Context mContext;
	protected CardHeader mCardHeader;
	protected boolean mShadow = true;

	public Card(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** Sets whether the card casts a shadow. */
	public void a(boolean shadow) {
		mShadow = shadow;
	}

	public boolean isShadow() {
		return mShadow;
	}

	/** Adds the card's views to the view that shows it: the header. */
	public void addViews(ViewGroup parent) {
		if (mCardHeader != null) {
			View header = LayoutInflater.from(mContext).inflate(mCardHeader.mInnerLayout, parent, false);
			mCardHeader.a(header);
			parent.addView(header);
		}
	}
}
