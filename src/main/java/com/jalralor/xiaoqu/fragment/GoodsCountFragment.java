/*
 * A dialog that sets how many units of one goods item the cart holds. After its views are
 * injected, init looks up the goods by the id argument and closes the dialog if none is found.
 * Otherwise it adds a goods summary row, a count row pre-filled from the cart, and an OK/Cancel
 * row. OK writes the chosen count to the cart manager, and Cancel closes the dialog without
 * changing anything.
 */
package com.jalralor.xiaoqu.fragment;

import android.view.View;

import com.jalralor.lib.widget.CountListItem;
import com.jalralor.lib.widget.GoodsListItem;
import com.jalralor.lib.widget.ListItem;
import com.jalralor.lib.widget.OkCancelButtonListItem;
import com.jalralor.lib.widget.WidgetView;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.manager.CartManager;
import com.jalralor.xiaoqu.manager.GoodsManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_widget)
public class GoodsCountFragment extends BaseDialogFragment {
	public static final String KEY_GOODS_ID = "key_goods_id";
	@FragmentArg(KEY_GOODS_ID)
	long goodsId;
	@ViewById(R.id.layout_base)
	WidgetView mLayoutBase;

	@Bean
	GoodsManager mGoodsManager;
	@Bean
	CartManager mCartManager;

	@AfterViews
	void init() {
		GoodsInfo goodsInfo = mGoodsManager.getByGoodsId(goodsId);
		if (goodsInfo == null) {
			// The state-loss variant avoids an exception if the dialog's state has already been
			// saved.
			dismissAllowingStateLoss();
			return;
		}
		addItem(new GoodsListItem().setData(goodsInfo));
		final int numInCart = mCartManager.getGoodsCount(goodsId);
		final ListItem countListItem = addItem(new CountListItem()
				.setTitle("购买数量")
				.setCount(numInCart <= 0 ? 1 : numInCart));
		addItem(new OkCancelButtonListItem()
				.setButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count is read from the row when OK is pressed, so it reflects the
						// user's edits.
						mCartManager.setGoodsCount(goodsId,
								countListItem.getCount());
						dismiss();
					}
				})
				.setNegativeButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				}));
	}

	private ListItem addItem(ListItem item) {
		return mLayoutBase.addItem(item);
	}

}
