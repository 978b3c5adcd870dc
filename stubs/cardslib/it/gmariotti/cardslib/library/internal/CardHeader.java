// A stand-in for cardslib's CardHeader (it.gmariotti.cardslib is served by no registry here): the header of a
// Card, inflated from the layout it is given and bound by the subclass in a(View).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	protected Context mContext;
	protected int mInnerLayout;
	protected String mTitle;

	public CardHeader(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Binds the inflated header view. */
	public void a(View view) {
	}
}
