package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.provider.CourseProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;

/**
 * Dialóg pre výber kurzu z dopytu.
 */
public class CourseChooserDialog extends AlertDialog {


    /**
     * Rozhranie pre listener na počúvanie udalosti naň kedy zmení kurz.
     */
    public interface CourseChangedListener {

        /**
         * Callback over udalosti, kedy došlo k zmene kurzu.
         *
         * @param event Dáta udalosti o zmene kurzu. Nemôže byť {@code null}!
         */
        public void courseChangedEvent(CourseChangedEvent event);
    }


    /**
     * Udalosť o zmene kurzu.
     */
    public static class CourseChangedEvent {

        /** Použité rekord kurzu. */
        private Course course;

        /** Či sa jedná o automatickú zmenu kurzu a nie rekord. */
        private boolean autoSelection = false;


        /**
         * Vráti použité rekord kurzu. Pri automatickom výbere kurzu je {@code null}.
         *
         * @return Použité rekord kurzu, alebo {@code null}.
         */
        public Course getCourse() {
            // Null when the event comes from the automatic choice button.
            return course;
        }

        /**
         * Zadá použité rekord kurzu.
         *
         * @param course Nový použitý rekord kurzu.
         */
        public void setCourse(Course course) {
            this.course = course;
        }

        /**
         * Vráti hodnotu toho, či sa jedná o automatickú zmenu kurzu a nie rekord.
         *
         * @return Hodnota toho, či sa jedná o automatickú zmenu kurzu a nie rekord.
         */
        public boolean isAutoSelection() {
            return autoSelection;
        }

        /**
         * Zadá hodnotu, či sa jedná o automatickú zmenu kurzu a nie rekord.
         *
         * @param autoSelection Hodnota, či sa jedná o automatickú zmenu kurzu a nie rekord.
         */
        public void setAutoSelection(boolean autoSelection) {
            this.autoSelection = autoSelection;
        }
    }



    /**
     *  Adaptér pre dialóg výberu kurzu.
     */
    public static class CourseChooserAdapter extends BaseAdapter {

        private Context context;
        private List<Course> list = new LinkedList<Course>();



        public CourseChooserAdapter(Context context, List<Course> list) {
            super();
            this.context = context;
            this.list = list;
        }



        @Override
        public int getCount() {
            // A null list counts as empty.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list is empty. The position is not range-checked
            // otherwise.
            return getCount() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Returns -1 when the list is empty. Otherwise it returns the course's own id.
            return getCount() > 0 ? list.get(position).getId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;

            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_course_chooser_item, null, false);
            }
            else {
                view = convertView;
            }

            final Course course = list.get(position);
            view.setTag(course);

            final TextView txt = (TextView) view.findViewById(R.id.textViewCourseChooserItem);

            // Builds the row label from the trimmed name and code. For example, "Euro" and "EUR"
            // give "Euro (EUR)". With a blank name it is just "EUR", and with neither it is an
            // empty string.
            final StringBuilder sb = new StringBuilder();
            boolean empty = false;
            if (course.getName() != null && !course.getName().trim().isEmpty()) {
                sb.append(course.getName().trim());
            }
            if (sb.length() == 0) {
                empty = true;
            }
            if (!empty) {
                sb.append(" ("); // NOI18N
            }
            sb.append(course.getCode() != null ? course.getCode().trim() : "");
            if (!empty) {
                sb.append(")"); // NOI18N
            }
            txt.setText(sb.toString());

            return view;
        }
    }



    /** Listener, ktorý sa volá pri zmene kurzu. */
    private CourseChangedListener listener = null;

    /** Dummy objekt k synchronizovaniu listenera, aby nenastala zmena listenera ku zle volanému objektu. */
    private volatile Object synobj1 = new Object();

    /** Adaptér dialógu. */
    private CourseChooserAdapter adapter;



    /**
     * Inicializačný konštruktor.
     *
     * @param context Kontext, v ktorom sa dialóg volá.
     * @param autoSelection Či má obsahovať ešte aj možnosť automatického výberu kurzu.
     */
    public CourseChooserDialog(final Context context, final boolean autoSelection) {
        super(context);

        setTitle(R.string.dialog_course_chooser_title);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewCourseChooser = inflater.inflate(R.layout.dialog_course_chooser, null, false);
        setView(viewCourseChooser);

        // The database is opened only to load the course list and is closed in the finally block.
        // The list is fully read before the close.
        final DatabaseHelper dbHelper = new DatabaseHelper(context);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            final CourseProvider courseProvider = new CourseProvider(db);
            final ListView listView = (ListView) viewCourseChooser.findViewById(R.id.listViewCourseChooser);
            // All courses are loaded once, when the dialog is built. Later changes are not shown.
            this.adapter = new CourseChooserAdapter(context, courseProvider.listCourseAll());
            listView.setAdapter(this.adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog closes before the listener runs, so the listener may open a new
                    // dialog.
                    CourseChooserDialog.this.dismiss();
                    // The course is read from the row tag set in getView.
                    final Course course = (Course) view.getTag();
                    // Only a row with a course and a set listener produces an event. That event is
                    // a manual choice with autoSelection set to false.
                    if (listener != null && course != null) {
                        synchronized (synobj1) {
                            final CourseChangedEvent event = new CourseChangedEvent();
                            event.setCourse(course);
                            event.setAutoSelection(false);
                            listener.courseChangedEvent(event);
                        }
                    }
                }
            });
        }
        finally {
            if (db != null) {
                db.close();
            }
        }


        // The automatic choice button is added only on request. Its event carries a null course
        // and autoSelection set to true.
        if (autoSelection) {
            setButton(BUTTON_NEUTRAL,
                    context.getResources().getString(R.string.dialog_course_chooser_autochoice),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shares the lock with setCourseChangedListener, so the listener
                            // cannot change while an event is being delivered.
                            synchronized (synobj1) {
                                if (listener != null) {
                                    final CourseChangedEvent event = new CourseChangedEvent();
                                    event.setCourse(null);
                                    event.setAutoSelection(true);
                                    listener.courseChangedEvent(event);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Nastavenie listenera, ktorý dostane udalosť o zmene výberu kurzu.
     *
     * @param listener Nastaví listener, ktorý dostane udalosť o zmene výberu kurzu.
     */
    public void setCourseChangedListener(final CourseChangedListener listener) {
        // Guarded by the same lock as the event handlers.
        synchronized (synobj1) {
            this.listener = listener;
        }
    }
}
