/*
 * Turns an opened bill into list rows and draws each row as a course header, an editable item row
 * or a separator row. The constructor takes the user's permissions, the domestic currency and the
 * PLU-code display preference, then builds the row list with obtainItemsForView(courses). Clicks
 * on an item row's quantity buttons go to the abstract addQuantityEvent and subQuantityEvent,
 * which a subclass implements, and then the row is recolored. Each notify method rebuilds the row
 * list before telling the list view, and the "changed" variants then call dataChangedEvent.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBill.OpenedBillItemForView;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.PluUtils;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillFragment;

public abstract class OpenedBillItemAdapter extends BaseAdapter {

    /**
     * Must be an OpenedBillActivity, because the long-click handler on the add button casts it to
     * one to open the quantity dialog.
     */
    private Activity context;

    private OpenedBill openedBill;

    /**
     * Flat row list: course header rows carry only a Course, while item rows carry an
     * OpenedBillItem and may also carry its Course. Every notify method rebuilds it, and getView,
     * getItemId and both lookup helpers read it.
     */
    private List<OpenedBill.OpenedBillItemForView> data;

    private List<Course> courses = new LinkedList<Course>();

    private User signedUser;

    /**
     * Both permission flags are overwritten in the constructor and only limit the buttons of
     * already ordered items, those with a non-null getBlueGastroOpenedBillItemId.
     */
    private boolean canModifyOrderedBillItem = true; // default true

    private boolean canLowerAmountOrderedBillItem = true; // default true

    private OpenedBillFragment openedBillFragment;

    /**
     * An item whose PLU id equals this PLU's id is drawn as a separator row instead of an editable
     * row. When this is null there are no separator rows.
     */
    private Plu pluSeparator = null;

    /**
     * Read once in the constructor, so a preference change only takes effect in a new adapter.
     */
    private boolean showingPluCodeInBillItem = false;

    private DomesticCurrency domesticCurrency;

    public OpenedBillItemAdapter(final Activity context, final OpenedBill openedBill, User signedUser, final List<Course> courses, final OpenedBillFragment openedBillFragment, final Plu pluSeparator) {
        this.context = context;
        this.openedBill = openedBill;
        this.signedUser = signedUser;
        this.courses = courses;
        // The courses list is kept so that every later rebuild of the rows uses the same course
        // list.
        this.data = openedBill.obtainItemsForView(courses);
        this.openedBillFragment = openedBillFragment;
        this.pluSeparator = pluSeparator;

        // A permission is granted when the user's enabled functions contain the exact string.
        this.canModifyOrderedBillItem = this.signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_MODIFY");
        this.canLowerAmountOrderedBillItem = this.signedUser.getEnabledFunctions().contains("ORDERED_BILL_ITEMS_LOWER_AMOUNT");

        this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);

        this.showingPluCodeInBillItem = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kassandra.displayPluCodeInBillItem", false);
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for course header rows and for items not yet saved (null id), so several rows
        // can report the same id.
        final OpenedBillItemForView obi = (OpenedBillItemForView)getItem(position);
        return (obi != null) ?
                ((obi.getOpenedBillItem() != null) ?
                        ((obi.getOpenedBillItem().getId() != null) ? obi.getOpenedBillItem().getId() : -1) : -1) : -1;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // The passed-in view is never reused. Each call inflates a fresh layout, so listeners and
        // enabled states are always rebuilt from the model.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final OpenedBillItemForView obi = (OpenedBillItemForView)getItem(index);
        // A row with a course but no item is a course header.
        if ((obi.getCourse() != null) && (obi.getOpenedBillItem() == null)) {
            view = inflater.inflate(R.layout.layout_opened_bill_course_item, null, false);
            // Color.parseColor throws IllegalArgumentException unless "#" plus the trimmed stored
            // value is a valid color, so the stored value must not start with "#" itself.
            view.setBackgroundColor(Color.parseColor("#" + obi.getCourse().getBackgroundColor().trim()));
            TextView txtCourse = (TextView)view.findViewById(R.id.textViewOpenedBillCourseItem);
            txtCourse.setText(obi.getCourse().getName());
            view.setTag(obi.getCourse());
        } else if ((obi.getOpenedBillItem() != null) &&
                (pluSeparator == null || (pluSeparator != null && !pluSeparator.getId().equals(obi.getOpenedBillItem().getPluId())))) {
            // This is a regular item row, used when no separator PLU is set or when the item's PLU
            // differs from it.
            view = inflater.inflate(R.layout.layout_opened_bill_item, null, false);
            view.setTag(obi.getOpenedBillItem());

            setItemBackgroundColor(view, obi);

            TextView txtName = (TextView) view.findViewById(R.id.textViewOpenedBillItemName);
            if (showingPluCodeInBillItem && obi.getOpenedBillItem().getPluCode() != null) {
                // The PLU code goes in front of the name inside a fixed-color font tag, which
                // Html.fromHtml parses.
                txtName.setText(Html.fromHtml("<font color='#BE5E00'>" + obi.getOpenedBillItem().getPluCode() + "</font> " + obi.getOpenedBillItem().getName()));
            } else {
                txtName.setText(obi.getOpenedBillItem().getName());
            }

            TextView txtPriceSum = (TextView) view.findViewById(R.id.textViewOpenedBillItemPriceSum);
            // Shows the line total, while the field below shows quantity times unit price.
            txtPriceSum.setText(AccountingUtils.formatBillPrice(context, obi.getOpenedBillItem().getPrice()) + " " + domesticCurrency.getSign());

            TextView txtQuantityAndUnitPrice = (TextView) view.findViewById(R.id.textViewOpenedBillItemQuantityAndUnitPrice);
            txtQuantityAndUnitPrice.setText(AccountingUtils.formatQuantity(context, obi.getOpenedBillItem().getQuantity()) + "x" +
                    AccountingUtils.formatUnitPrice(context, obi.getOpenedBillItem().getUnitPrice()) + " " + domesticCurrency.getSign());

            final TextView txtNote = (TextView) view.findViewById(R.id.textViewBillItemNote);
            final Button btnDeleteNote = (Button) view.findViewById(R.id.buttonBillItemDeleteNote);
            btnDeleteNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the note and calling this adapter's notifyDataSetChanged rebuilds
                    // the rows and calls dataChangedEvent, so the row is redrawn without a note.
                    obi.getOpenedBillItem().setNote(null);
                    notifyDataSetChanged();
                }
            });
            // A null note and an empty note both count as no note. The note dialogs store "" when
            // the field is cleared, so the isEmpty test is what hides it.
            if ((obi.getOpenedBillItem().getNote() != null) && !obi.getOpenedBillItem().getNote().isEmpty()) {
                txtNote.setText(obi.getOpenedBillItem().getNote());
                txtNote.setVisibility(View.VISIBLE);
                // Only unsaved items (null id) get a working delete button; saved items show the
                // button disabled.
                if (obi.getOpenedBillItem().getId() == null) {
                    btnDeleteNote.setVisibility(View.VISIBLE);
                } else {
                    btnDeleteNote.setVisibility(View.VISIBLE);
                    btnDeleteNote.setEnabled(false);
                }
            } else {
                txtNote.setText(null);
                txtNote.setVisibility(View.GONE);
                btnDeleteNote.setVisibility(View.GONE);
            }

            TextView txtColorCourse = (TextView) view.findViewById(R.id.openedBillItemStartColorPanel);
            if (obi.getCourse() != null) {
                txtColorCourse.setBackgroundColor(Color.parseColor("#" + obi.getCourse().getBackgroundColor().trim()));
            }
            // Invisible rather than gone, so the stripe keeps its width and item text lines up
            // across rows.
            txtColorCourse.setVisibility((obi.getOpenedBillItem().getCourseId() != null) ? View.VISIBLE : View.INVISIBLE);

            Button btnAdd = (Button) view.findViewById(R.id.buttonOpenedBillItemAddQuantity);
            // True when the rounded quantity has a fraction. For example, 2.5 gives intValue 2 and
            // a difference of 0.5, so the button shows "2" followed by the default locale's
            // decimal separator, while 3.0 shows just "3".
            boolean decimal = AccountingUtils.roundItemQuantity(context, obi.getOpenedBillItem().getQuantity()).
                    subtract(BigDecimal.valueOf(AccountingUtils.roundItemQuantity(context, obi.getOpenedBillItem().getQuantity()).intValue())).
                    compareTo(BigDecimal.ZERO) != 0;
            btnAdd.setText(""+AccountingUtils.roundItemQuantity(context, obi.getOpenedBillItem().getQuantity()).intValue() +
                    ((decimal) ? DecimalFormatSymbols.getInstance().getDecimalSeparator() : ""));
            // A final copy of the reassigned view parameter, so the anonymous click listeners can
            // recolor this row.
            final View view2 = view;
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity may now differ from the original, so the background is
                    // recomputed straight away.
                    addQuantityEvent(obi.getOpenedBillItem());
                    setItemBackgroundColor(view2, obi);
                }
            });
            btnAdd.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Opens the quantity dialog with the fragment's adapter. Returning true
                    // consumes the long click, so the plain add click does not also fire.
                    new QuantityChangeDialog((OpenedBillActivity) context, openedBillFragment.getAdapter(), openedBill, obi.getOpenedBillItem(), true).show();
                    return true;
                }
            });

            Button btnSub = (Button) view.findViewById(R.id.buttonOpenedBillItemSubQuantity);
            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subQuantityEvent(obi.getOpenedBillItem());
                    setItemBackgroundColor(view2, obi);
                }
            });
            // A negative quantity disables both buttons. Otherwise, ordered items need the modify
            // permission to add, plus the lower-amount permission to subtract, and neither works
            // for a half portion.
            if (obi.getOpenedBillItem().getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                if (obi.getOpenedBillItem().getBlueGastroOpenedBillItemId() != null) {
                    btnAdd.setEnabled(this.canModifyOrderedBillItem && !obi.getOpenedBillItem().isHalfPortion());
                    btnSub.setEnabled(this.canModifyOrderedBillItem && this.canLowerAmountOrderedBillItem && !obi.getOpenedBillItem().isHalfPortion());
                }
                if (obi.getOpenedBillItem().getPluId() != null) {
                    Plu plu = PluUtils.getPlu(obi.getOpenedBillItem().getPluId());
                    // A PLU of type "ZL" disables both buttons, whatever the permissions.
                    if (plu.getType() != null && plu.getType().equals("ZL")) {
                        btnAdd.setEnabled(false);
                        btnSub.setEnabled(false);
                    }
                }
            } else {
                btnAdd.setEnabled(false);
                btnSub.setEnabled(false);
            }
            // Applied on every path, so a half portion can never be increased here. Subtracting is
            // only limited by half portion for ordered items.
            if (btnAdd.isEnabled()) {
                btnAdd.setEnabled(!obi.getOpenedBillItem().isHalfPortion());
            }
        } else if (obi.getOpenedBillItem() != null && !obi.getOpenedBillItem().isCanceled() &&
                pluSeparator != null && pluSeparator.getId().equals(obi.getOpenedBillItem().getPluId())) {
            // Separator rows are drawn only for items that are not canceled; a canceled separator
            // item falls through to the empty view below.
            view = inflater.inflate(R.layout.layout_opened_bill_item_separator, null, false);
            // Not focusable, so keyboard and trackball navigation pass over separator rows.
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setTag(obi.getOpenedBillItem());
            TextView txtColorCourse = (TextView) view.findViewById(R.id.openedBillItemSeparatorStartColorPanel);
            if (obi.getCourse() != null) {
                txtColorCourse.setBackgroundColor(Color.parseColor("#" + obi.getCourse().getBackgroundColor().trim()));
            }
            txtColorCourse.setVisibility((obi.getOpenedBillItem().getCourseId() != null) ? View.VISIBLE : View.INVISIBLE);
            setItemBackgroundColor(view, obi);
        } else {
            // An empty placeholder for every other row, such as a canceled separator item or a row
            // with neither a course nor an item.
            view = new View(context);
        }
        return view;
    }

    /**
     * If ordered bill item has changed section is different color.
     *
     * @param view item view
     * @param obi ordered bill item
     */
    private void setItemBackgroundColor(final View view, final OpenedBillItemForView obi) {
        // For ordered items, a null original quantity counts as unchanged. For example, original 2
        // and current 3 gives the changed color, while 2 against 2.00 stays white because
        // compareTo ignores scale.
        if (obi.getOpenedBillItem().getBlueGastroOpenedBillItemId() != null) {
            if (obi.getOpenedBillItem().getQuantity().compareTo(((obi.getOpenedBillItem().getOriginalQuantity() != null) ?
                    obi.getOpenedBillItem().getOriginalQuantity() : obi.getOpenedBillItem().getQuantity())) != 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.OrderedBillItemChangedQuantityBackgroundColor));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        } else {
            // Items not yet ordered always use the plain ordered-item color, whatever their
            // quantity.
            view.setBackgroundColor(context.getResources().getColor(R.color.OrderedBillItemBackgroundColor));
        }

    }

    /**
     * A subclass applies the change to the bill. getView only recolors the row afterwards and does
     * not rebuild the rows itself.
     */
    public abstract void subQuantityEvent(OpenedBillItem obi);

    public abstract void addQuantityEvent(OpenedBillItem obi);

    /**
     * Called after notifyDataSetChanged and notifyDataSetChangedOpenedBill, but not after either
     * invalidate method.
     */
    public abstract void dataChangedEvent();

    /**
     * Only swaps the reference; the rows come from the new bill at the next notify call.
     */
    public void setOpenedBill(OpenedBill openedBill) {
        this.openedBill = openedBill;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before the superclass notifies observers, so redraws read the new
        // list.
        data = openedBill.obtainItemsForView(courses);
        super.notifyDataSetChanged();
        dataChangedEvent();
    }

    @Override
    public void notifyDataSetInvalidated() {
        data = openedBill.obtainItemsForView(courses);
        super.notifyDataSetInvalidated();
    }

    public void notifyDataSetInvalidatedOpenedBill() {
        OpenedBillProvider provider = OpenedBillProvider.getInstance(context);
        // Reloads the bill from the provider by id and uses it only to build the rows; the
        // openedBill field keeps its earlier reference.
        OpenedBill ob = provider.getOpenedBill(openedBill.getId());
        data = ob.obtainItemsForView(courses);
        super.notifyDataSetInvalidated();
    }

    public void notifyDataSetChangedOpenedBill() {
        OpenedBillProvider provider = OpenedBillProvider.getInstance(context);
        OpenedBill ob = provider.getOpenedBill(openedBill.getId());
        data = ob.obtainItemsForView(courses);
        super.notifyDataSetChanged();
        dataChangedEvent();
    }

    /**
     * Obtain only bill items that are not canceled.
     * 
     * @return list of bill items that are not canceled
     */
    public List<OpenedBillItem> getOnlyActualBillItems() {
        List<OpenedBillItem> items = new LinkedList<OpenedBillItem>();
        // Skips course header rows and canceled items, reading the rows as last rebuilt rather
        // than the bill directly.
        for (OpenedBillItemForView item : data) {
            if (item.getOpenedBillItem() != null && !item.getOpenedBillItem().isCanceled()) {
                items.add(item.getOpenedBillItem());
            }
        }
        return items;
    }

    public int getOpenedBillItemPosition(OpenedBillItem item) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                OpenedBillItemForView entry = data.get(i);
                // Matches with equals and returns the first matching index, or -1 when there is no
                // match or no rows.
                if (entry != null && entry.getOpenedBillItem() != null && entry.getOpenedBillItem().equals(item)) {
                    return i;
                }
            }
        }
        return -1;
    }

}
