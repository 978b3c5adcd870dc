// A stand-in for cardslib's CardWithList (it.gmariotti.cardslib is served by no registry here): a card whose
// header, options and rows come from the subclass; each row's view comes from getChildLayoutId() and is
// bound by a(ListObject, View), and a tap on a row calls its OnItemClickListener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	protected List<ListObject> mChildren;

	public CardWithList(Context context) {
		super(context);
	}

	public void init() {
		mCardHeader = initCardHeader();
		initCard();
		mChildren = initChildren();
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	/** Binds a row's view to its object. */
	public abstract View a(ListObject object, View view);

	public abstract int getChildLayoutId();

	@Override
	public void addViews(ViewGroup parent) {
		super.addViews(parent);
		for (final ListObject row : mChildren) {
			View view = a(row, LayoutInflater.from(mContext).inflate(getChildLayoutId(), parent, false));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (row.mOnItemClickListener != null) {
						row.mOnItemClickListener.a(row);
					}
				}
			});
			parent.addView(view);
		}
	}

	public static class ListObject {
		protected OnItemClickListener mOnItemClickListener;
	}

	public static class DefaultListObject extends ListObject {
		protected Card mParentCard;

		public DefaultListObject(Card parentCard) {
			mParentCard = parentCard;
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}
	}

	public interface OnItemClickListener {
		void a(ListObject object);
	}
}
