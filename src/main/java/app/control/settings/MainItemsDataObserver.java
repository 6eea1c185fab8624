package app.control.settings;

import android.database.DataSetObserver;
import android.util.Log;

import com.velnedor.controlcenter.activity.MainActivity;

import background.ItemAdapter;
import app.panel.BasePanel;
import app.panel.ItemModel;

import java.util.ArrayList;

public final class MainItemsDataObserver extends DataSetObserver {

  public final MainActivity activity;

  public MainItemsDataObserver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onChanged() {
    ItemAdapter adapter = activity.listAdapter;
    Log.d("ItemAdapterNew", "resetData");
    // dividerPosition becomes the first DIV_ID position, and 100 only when the item list is null.
    // With no DIV_ID in the list, the previous index is kept.
    ArrayList<ItemModel> list = adapter.items;
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i).type == BasePanel.SettingType.DIV_ID) {
          adapter.dividerPosition = i;
          return;
        }
      }
      return;
    }
    adapter.dividerPosition = 100;
  }
}
