/*
 * Shows the signed-in user's opened bill headers as list rows, loaded from OpenedBillProvider for
 * a remembered table id, with an optional checkbox on each row. Each row shows the bill's name,
 * note, price in the domestic currency, time since creation and time since the last table visit.
 * The visit time is colored by thresholds that are read once from the global settings in the
 * constructor. Row checkboxes write into the shared Item objects, and the selection queries read
 * those same flags to drive the activity's options menu. refreshData replaces the whole list,
 * while the refresh and remove methods patch single entries and then notify the view.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.GlobalSettings;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.synchro.StackChangedBillsFactory;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.DateUtils;
import sk.zalriro.kassandra.util.StringUtils;

public class OpenedBillsAdapter extends BaseAdapter {

    /**
     * Pairs one bill header with the checkbox state of its row; the same instance is set as the
     * row tag and is changed by the checkbox listener.
     */
    public static class Item implements Serializable {

        private static final long serialVersionUID = 4822152421116267597L;
        private boolean selected;
        private OpenedBill openedBill;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public OpenedBill getOpenedBill() {
            return openedBill;
        }

        public void setOpenedBill(OpenedBill openedBill) {
            this.openedBill = openedBill;
        }
    }

    /**
     * Row model; refreshData rebuilds it, and the single-bill methods patch it in place and then
     * call notifyDataSetChanged.
     */
    private List<Item> data = new LinkedList<Item>();
    private Context context;
    /**
     * Chooses between the row layout with a checkbox and the one without, and gates the selection
     * queries.
     */
    private boolean selectable = false;
    /**
     * Table id of the last load, which refreshData() and setSelectable reuse so a reload shows the
     * same table; null until the first load.
     */
    private Long pushedTableId = null;
    /**
     * Compared with each bill's owner to tint other users' rows and to answer areSelectedOnlyOwn.
     */
    private long signedUserId;
    private boolean showBillsOwnedByAnotherUser = false;
    // gs
    private GlobalSettings settings;
    // gs
    private long firstLevel;
    /**
     * Visit-time thresholds in milliseconds, together with firstLevel; they are read only here, so
     * settings changed later take effect only in a new adapter.
     */
    private long secondLevel;
    private long thirdLevel;
    // currency
    private DomesticCurrency domesticCurrency;

    public OpenedBillsAdapter(Context context, long signedUserId) {
        this.context = context;
        this.signedUserId = signedUserId;
        // Settings are loaded once per adapter; setColorForLastVisitTableTime also checks their
        // visit-table switch on every row.
        this.settings = new GlobalSettingsProvider(context).getGlobalSettings();
        // gs
        this.firstLevel = DateUtils.minutesToMiliseconds(settings.getVisitTableFirstLevel());
        // The thresholds are tested from first to third in setColorForLastVisitTableTime, so each
        // level must not be smaller than the one before or its band is never reached.
        this.secondLevel = DateUtils.minutesToMiliseconds(settings.getVisitTableSecondLevel());
        this.thirdLevel = DateUtils.minutesToMiliseconds(settings.getVisitTableThirdLevel());
        // currency
        this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
        // preferences
        this.showBillsOwnedByAnotherUser = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kassandra.showBillsOwnedByAnotherUser", true);
    }

    @Override
    public int getCount() {
        return (data != null ? data.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null on an empty list; on a non-empty list, a position past the end throws from
        // LinkedList.get.
        return (data != null && data.size() != 0 ? data.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        Item item = (Item) getItem(position);
        // The row id is the bill id; -1 stands for no item.
        return (item != null ? item.getOpenedBill().getId() : -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so the layout always
        // matches the current selectable flag.
        View listItem = layoutInflater.inflate(selectable ? R.layout.layout_opened_bills_item : R.layout.layout_opened_bills_item_without_selection, null, false);

        final Item item = (Item) getItem(position);
        // The Item is stored as the tag so handlers on the row can reach the bill and its
        // selection flag.
        listItem.setTag(item);

        final CheckBox chk = (CheckBox) listItem.findViewById(R.id.checkBoxOpenedBillsSelection);
        // The checkbox is looked up by id and may be absent from the inflated layout, so it is
        // wired only when found.
        if (chk != null) {
            chk.setChecked(item.isSelected());
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writing the flag into the shared Item keeps the selection across redraws,
                    // and invalidating the options menu lets the activity rebuild it from the new
                    // selection; the cast requires the adapter's context to be an Activity.
                    item.setSelected(isChecked);
                    ((Activity) context).invalidateOptionsMenu();
                }
            });
        }

        TextView txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsItemBillName);
        txt.setText(item.getOpenedBill().getName());

        txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsBillNote);
        txt.setText(item.getOpenedBill().getNote());

        txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsBillTotalPrice);
        // The price formatted by AccountingUtils is followed by the domestic currency sign that
        // the constructor loaded.
        txt.setText(AccountingUtils.formatBillPrice(context, item.getOpenedBill().getPrice()) + " " + domesticCurrency.getSign());

        txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsBillTime);
        // Time elapsed since creation, measured against the clock when the row is drawn, so it
        // changes only when the list is redrawn.
        txt.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime() - item.getOpenedBill().getCreated().getTime()));

        TextView txt2 = (TextView) listItem.findViewById(R.id.textViewOpenedBillsBillTime2);
        // A separator is appended to the creation time, so it reads as the first half of a
        // "created / last visit" pair next to the second time view.
        txt.setText(txt.getText() + " / ");

        // With no recorded table visit, the second time shows 0:00, and
        // setColorForLastVisitTableTime draws it black.
        if (item.getOpenedBill().getLastVisitTable() != null) {
            txt2.setText(StringUtils.getTimeMoreThan24Format(new Date().getTime() - item.getOpenedBill().getLastVisitTable().getTime()));
        } else {
            txt2.setText("0:00");
        }

        setColorForLastVisitTableTime(txt2, item.getOpenedBill().getLastVisitTable());

        // if currently logged user is not owner of bill, paint in stronger
        // color
        if (item.getOpenedBill().getUserId() != signedUserId) {
            // Because rows are inflated fresh, the signed user's own rows keep the layout's
            // default background.
            listItem.setBackgroundColor(context.getResources().getColor(R.color.OpenedBillOtherUserOwner));
        }

        // Order of precedence for the name color: stored without ordering comes first; otherwise
        // an unsynchronized bill is magenta when it has a transaction id, gets the in-progress
        // color while the change stack processes it, and is red otherwise; synchronized bills keep
        // the default color.
        if (item.getOpenedBill().isStoredWithoutOrdering()) {
            txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsItemBillName);
            txt.setTextColor(context.getResources().getColor(R.color.StoredAndOrderingBill));
        } else if (!item.getOpenedBill().isSynchronizedBill()) {
            if (item.getOpenedBill().getTransactionId() != null) {
                txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsItemBillName);
                txt.setTextColor(Color.MAGENTA);
            } else {
                if (StackChangedBillsFactory.getInstance().isInProgress(item.getOpenedBill().getId())) {
                    txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsItemBillName);
                    txt.setTextColor(context.getResources().getColor(R.color.BillInProgress));
                } else {
                    txt = (TextView) listItem.findViewById(R.id.textViewOpenedBillsItemBillName);
                    txt.setTextColor(Color.RED);
                }
            }
        }
        return listItem;
    }

    /**
     * Brief Set color on last visit table time.
     *
     * @param txt
     * @param time
     */
    private void setColorForLastVisitTableTime(TextView txt, Date time) {
        // The typeface is reset first because only the last band sets bold.
        txt.setTypeface(Typeface.DEFAULT);
        // Coloring applies only when a visit time exists and the visit-table feature is enabled in
        // settings; otherwise the text is black.
        if (time != null && settings.isVisitTableEnabled()) {
            final long diff = new Date().getTime() - time.getTime();
            // diff is the time since the last visit in milliseconds, and zero or less means a
            // visit time at or after the current clock. Example: with levels of 600000, 1200000
            // and 1800000 ms, a visit 900000 ms ago gets the second-level color, and one 2000000
            // ms ago gets the final bold color.
            if (diff <= 0) {
                txt.setTextColor(context.getResources().getColor(R.color.LastVisitTableTimeMinus));
            } else if (diff > 0 && diff <= firstLevel) {
                txt.setTextColor(context.getResources().getColor(R.color.LastVisitTableTimePlusFirstLevel));
            } else if (diff > firstLevel && diff <= secondLevel) {
                txt.setTextColor(context.getResources().getColor(R.color.LastVisitTableTimePlusSecondLevel));
            } else if (diff > secondLevel && diff <= thirdLevel) {
                txt.setTextColor(context.getResources().getColor(R.color.LastVisitTableTimePlusThirdLevel));
            } else {
                txt.setTextColor(context.getResources().getColor(R.color.LastVisitTableTimePlusToTheEnd));
                txt.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            txt.setTextColor(Color.BLACK);
        }
    }

    public void refreshData() {
        // Reloads the table of the previous load; before any load, pushedTableId is null and that
        // null is passed on.
        refreshData(pushedTableId);
    }

    public void refreshData(Long tableId) {
        // Every reload discards the existing Items, so all selection flags return to false.
        data.clear();
        OpenedBillProvider openedBillProvider = OpenedBillProvider.getInstance(context);
        this.pushedTableId = tableId;

        // The signed user's bills, and those of other users unless they are hidden.
        List<OpenedBill> openedBills = openedBillProvider.listOpenedBillOnlyHeaders(tableId, null, Long.valueOf(signedUserId), !showBillsOwnedByAnotherUser, null);
        for (OpenedBill openedBill : openedBills) {
            Item item = new Item();
            item.setSelected(false);
            item.setOpenedBill(openedBill);
            data.add(item);
        }

        // Notifies once, after the whole list is rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Replaces the first matching bill with a freshly loaded header and keeps its selection flag,
     * or removes the item when the header can no longer be loaded.
     * Listeners are notified even when no item matches.
     */
    public void refreshOpenedBill(long openedBillId) {
        for (Item item : data) {
            // getId() is compared with equals against the boxed openedBillId, so ids compare by
            // value.
            if (item.getOpenedBill().getId().equals(openedBillId)) {
                OpenedBillProvider openedBillsProvider = OpenedBillProvider.getInstance(context);
                OpenedBill refreshed = openedBillsProvider.getOpenedBillHeader(openedBillId);
                if (refreshed != null) {
                    item.setOpenedBill(refreshed);
                } else {
                    // The break right after this removal stops the for-each before its iterator
                    // advances again, which would otherwise throw ConcurrentModificationException.
                    data.remove(item);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops every row whose bill id equals either argument, then appends the freshly loaded header
     * of addOpenedBillId at the end, unselected; if that header cannot be loaded, the bill simply
     * disappears. Example: with rows 5, 7, 9 and arguments (7, 9), the list becomes 5 followed by
     * a new 9.
     */
    public void removeAndAddOpenedBillAndRefresh(long deleteOpenedBillId, long addOpenedBillId) {
        // Boxed so that equals compares a Long with a Long.
        Long dobid = deleteOpenedBillId;
        Long aobid = addOpenedBillId;
        Iterator<Item> i = data.iterator();
        while (i.hasNext()) {
            Item item = i.next();
            // Rows with a null item, header or id are skipped instead of failing.
            if (item != null && item.getOpenedBill() != null && item.getOpenedBill().getId() != null && (item.getOpenedBill().getId().equals(dobid) || item.getOpenedBill().getId().equals(aobid))) {
                i.remove();
            }
        }

        OpenedBillProvider openedBillsProvider = OpenedBillProvider.getInstance(context);
        Item item = new Item();
        item.setSelected(false);

        OpenedBill obAdd = openedBillsProvider.getOpenedBillHeader(addOpenedBillId);

        if (obAdd != null) {
            item.setOpenedBill(obAdd);
            data.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Brief Remove opened bill and refresh.
     *
     * @param openedBillId
     */
    public void removeOpenedBillAndRefresh(long openedBillId) {
        Iterator<Item> i = data.iterator();
        while (i.hasNext()) {
            Item item = i.next();
            if (item != null && item.getOpenedBill() != null && item.getOpenedBill().getId() != null && item.getOpenedBill().getId().equals(openedBillId)) {
                i.remove();
                // Only the first row with this id is removed, and listeners are notified even when
                // nothing matched.
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSomethingSelected() {
        // With selection disabled, leftover flags are ignored and the answer is false.
        if (!selectable || data == null) {
            return false;
        }

        for (Item item : data) {
            if (item.isSelected()) {
                return true;
            }
        }

        return false;
    }

    public boolean areSelectedOnlyOwn() {
        // True when selection is off or nothing is selected; false as soon as one selected bill
        // belongs to another user.
        if (!selectable || data == null) {
            return true;
        }

        for (Item item : data) {

            if (!item.isSelected() || item.getOpenedBill() == null) {
                continue;
            }

            if (!item.getOpenedBill().getUserId().equals(signedUserId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Brief Do vrateneho listu dosadit Id opened billov, ktore boli zvolene. V
     * liste budu len tie, ktore su zvolene a imelu zadany openedbillid v
     * cloude.
     *
     * @return
     */
    public List<Long> getSelectedOpenedBillIds() {
        // Always returns a new list, which is empty when nothing qualifies.
        List<Long> list = new LinkedList<Long>();

        if (data != null) {
            for (Item item : data) {
                // Only bills that are both synchronized and carry a remote opened-bill id
                // contribute, so other selected bills are left out without notice.
                if (item.isSelected() && item.getOpenedBill().getBlueGastroOpenedBillId() != null && item.getOpenedBill().isSynchronizedBill()) {
                    list.add(item.getOpenedBill().getBlueGastroOpenedBillId());
                }
            }
        }

        return list;
    }

    /**
     * Ignores the selectable flag; with nothing selected the answer is true.
     */
    public boolean areSelectedOpenedBillsSynchronized() {
        if (data == null) {
            return true;
        }

        for (Item item : data) {

            if (!item.isSelected()) {
                continue;
            }

            if (!item.getOpenedBill().isSynchronizedBill()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Brief Over ci opened bills, ktore su zvolene, nemaju priradeny stol.
     * Ked ano, vrati FALSE.
     *
     * @return
     */
    public boolean areSelectedOpenedBillsWithTable() {
        if (data == null) {
            return true;
        }

        for (Item item : data) {
            if (!item.isSelected()) {
                continue;
            }
            // One selected bill without a table makes the whole answer false; with no selection
            // the result is true.
            if (item.getOpenedBill().getTableId() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set enabled or disabled of selectable feature. Subsequently update view.
     *
     * @param selectable
     *            the selectable to set
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;

        // Flags are cleared when selection is switched off, and the reload below rebuilds every
        // Item unselected in either case.
        if (!selectable && this.data != null) {
            for (Item item : this.data) {
                item.setSelected(false);
            }
        }

        // Reloading also redraws every row, so the rows switch to the layout with or without a
        // checkbox.
        refreshData(this.pushedTableId);
    }
}
