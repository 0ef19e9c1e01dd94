// Stand-in for appcompat ListMenuPresenter.MenuAdapter (R8-renamed).
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class MenuEntryAdapter extends BaseAdapter {
    public final ExpandedMenuPresenter presenter;

    public MenuEntryAdapter(ExpandedMenuPresenter presenter) {
        this.presenter = presenter;
    }

    /** The presenter menu's visible items. */
    @Override
    public int getCount() {
        return presenter.menu == null ? 0 : presenter.menu.getVisibleItems().size();
    }

    @Override
    public MenuItemImpl getItem(int position) {
        return (MenuItemImpl) presenter.menu.getVisibleItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the platform's simple_list_item_1 and sets only the title; appcompat inflates
            // the presenter's item layout instead.
            convertView = presenter.inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).title);
        return convertView;
    }
}
