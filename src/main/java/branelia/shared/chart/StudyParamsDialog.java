/*
 * Shows a dialog for editing the parameters of one chart study and, when Done is pressed, writes
 * the edited values back into the study. The inner StudyParamsDialogWrapper inflates the layout
 * and adds one row per parameter; StudyParamWrapper.create picks a row editor by parameter type
 * (number field with plus/minus buttons, spinner, or a name-only fallback). On Done every row is
 * checked first, and values are saved only if no row reports an error; otherwise the joined errors
 * appear in an alert. Numbers are shown in the user's locale but stored as English-formatted
 * strings. Dismissing the dialog also closes any open alert and lets each row clean up.
 */
package branelia.shared.chart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import chart.StudiesSettings;
import chart.StudyParameter;
import chart.StudySettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.AttachDetachSpinner;

import utils.ArString;
import utils.S;

public class StudyParamsDialog extends Dialog {
    private StudyParamsDialogWrapper m_wrapper;

    /**
     * addParam true means the study is also added to the selected studies once its values are
     * saved; requestWindowFeature is called before setContentView because Android rejects window
     * features requested after content is set.
     */
    public StudyParamsDialog(boolean addParam, Context context, StudySettings study, String secType) {
        super( context, R.style.ChartDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_wrapper = new StudyParamsDialogWrapper( addParam, this, study, secType);
        setContentView( m_wrapper.root() );

        // Alignment runs after setContentView so it applies to the window that now holds the
        // inflated layout.
        ChartSettingsDialog.alignDialog(this, false);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        m_wrapper.dismiss();
        super.dismiss();
    }

    /**
     * Owns the dialog's view tree and the per-row wrappers; m_wrappers is filled in the same order
     * as m_study.params(), so errors are listed in row order.
     */
    private static class StudyParamsDialogWrapper {
        private final StudyParamsDialog m_dialog;
        private final StudySettings     m_study;
        private final List<StudyParamWrapper> m_wrappers = new ArrayList<StudyParamWrapper>();
        private final String            m_secType;
        private final ViewGroup m_root;
        /**
         * Holds the last alert opened by showDialog, so dismiss() can close it; it is cleared
         * again when that alert goes away.
         */
        private AlertDialog  m_descriptionDialog;

        public StudyParamsDialogWrapper(boolean addParam, StudyParamsDialog dialog, StudySettings study, String secType) {
            m_dialog = dialog;
            m_study = study;
            m_secType = secType;
            Context context = dialog.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            m_root = (ViewGroup)inflater.inflate(R.layout.study_params_dialog, null);

            // set title according to study name
            TextView title = (TextView) m_root.findViewById( R.id.title);
            title.setText( m_study.name() );

            // add separate rows for all the params
            fillParams(context);

            // setup buttons listeners
            Button btnDone = (Button) m_root.findViewById(R.id.btn_done);
            btnDone.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Verification covers every row before anything is written, so a single bad
                    // row leaves all parameters of the study unchanged.
                    String errorStr = verifyParams();
                    if (errorStr == null) {
                        saveParams();
                        if( addParam ) {
                            StudiesSettings.addSelectedStudy( m_study);
                        }
                        m_dialog.dismiss();
                    } else {
                        showError(errorStr);
                    }
                }
            });

            // setup info
            final String description = study.description();
            // The info button is hidden when the study has no description, so it only ever opens a
            // non-empty text.
            final boolean hasDescription = S.isNotNull(description);
            View info = m_root.findViewById(R.id.info);
            info.setVisibility( hasDescription ? View.VISIBLE : View.GONE );
            if (hasDescription) {
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(study.name(), description);
                    }
                });
            }

            // scroll to top after a short delay
            final ScrollView scroll = (ScrollView)m_root.findViewById(R.id.scroll);
            // Scrolls the list back to its top 300 ms after construction, once the parameter rows
            // have been added, so the dialog opens on the first parameter.
            scroll.postDelayed( new Runnable() {
                @Override
                public void run() {
                    scroll.scrollTo(0, 0);
                }
            }, 300);
        }

        public View root() {
            return m_root;
        }

        public String secType() {
            return m_secType;
        }

        /**
         * Asks every row for its error, skipping nulls and joining the rest with newlines; for
         * example, two failing rows give "errA\nerrB". Returns null only when all rows pass, which
         * is the signal the Done handler uses to save.
         */
        private String verifyParams() {
            StringBuffer sb = null;

            for( StudyParamWrapper whapper: m_wrappers) {
                String errorStr = whapper.verifyParams();
                if( errorStr != null) {
                    if( sb == null) {
                        sb = new StringBuffer( errorStr);
                    } else {
                        sb.append( "\n");
                        sb.append( errorStr);
                    }
                }
            }

            return sb == null ? null : sb.toString();
        }

        public void dismiss() {
            if (m_descriptionDialog != null) {
                m_descriptionDialog.dismiss();
                m_descriptionDialog = null;
            }

            for( StudyParamWrapper whapper: m_wrappers) {
                whapper.dismiss();
            }
        }

        /**
         * Called only after verifyParams returned null; each row writes its own value into its
         * StudyParameter, and number rows convert from the user's locale first.
         */
        private void saveParams() {
            // go through values and save converting from user locale to en
            for( StudyParamWrapper whapper: m_wrappers) {
                whapper.saveParams();
            }
        }

        private void showError(String message) {
            String title = L.getString(R.string.PARAMETER_ERROR);
            showDialog(title, message);
        }

        /**
         * Used both for the study description and for parameter errors; the reference is stored so
         * dismiss() can close the alert along with the parent dialog.
         */
        protected void showDialog(String title, String message) {
            m_descriptionDialog = new AlertDialog.Builder(m_dialog.getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, null)
                    .create();
            m_descriptionDialog.show();

            // be sure to clean reference when dialog is no longer shown
            m_descriptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    m_descriptionDialog = null;
                }
            });
        }

        /**
         * Clears the holder, then for each parameter inflates a row, builds the matching wrapper
         * and seeds it with the stored value before adding the row to the view.
         */
        protected void fillParams(Context context) {
            ViewGroup paramsRoot = (ViewGroup)m_root.findViewById(R.id.params_holder);

            paramsRoot.removeAllViews();

            utils.ArrayList params = m_study.params();
            int num = params.size();
            for( int i = 0; i < num; i++) {
                StudyParameter param = (StudyParameter)params.get(i);
                View view = LayoutInflater.from(context).inflate(	R.layout.study_param_item, null);

                StudyParamWrapper wrapper = StudyParamWrapper.create( view, param, this);
                // The stored value is the English-locale string; setValue converts it for display
                // where the row type needs that.
                String enValue = param.value();
                wrapper.setValue(enValue);
                m_wrappers.add( wrapper);
                paramsRoot.addView(view);
            }
        }
    }

    /**
     * Base row: it only sets the parameter name, and its no-op
     * setValue/verifyParams/saveParams/dismiss make an unknown type show a label that never fails
     * verification and never changes the parameter.
     */
    private static class StudyParamWrapper {
        private View m_paramView;

        /**
         * Both choice types share one spinner editor; any other unrecognised type gets the base
         * wrapper.
         */
        private static StudyParamWrapper create( View view, StudyParameter parameter, StudyParamsDialogWrapper wrapper) {

            StudyParamWrapper uiItem;

            switch (parameter.type() )
            {
                case StudyParameter.DOUBLE_TYPE:
                    uiItem = new DoubleStudyParamWrapper( view, (StudyParameter.ParameterDouble)parameter, wrapper);
                    break;

                case StudyParameter.INTEGER_TYPE:
                    uiItem = new IntegerStudyParamWrapper( view, (StudyParameter.ParameterInteger)parameter, wrapper);
                    break;

                case StudyParameter.CHOICE_TYPE:
                case StudyParameter.CHOICE_CUSTOM_TYPE:
                    uiItem = new ChoiceStudyParamWrapper( view, (StudyParameter.ParameterChoice)parameter, wrapper);
                    break;

                default:
                    // just in case create simple impl which can only set and get value
                    uiItem = new StudyParamWrapper( view, parameter, wrapper);
            }

            return uiItem;
        }

        private StudyParamWrapper( View paramView, StudyParameter parameter, StudyParamsDialogWrapper wrapper) {
            m_paramView = paramView;

            // set title
            TextView name = (TextView)paramView.findViewById( R.id.study_param_name);
            name.setText( parameter.name() );
        }

        public void setValue( String enValue) {
        }

        public String verifyParams() {
            return null;
        }

        public void saveParams() {
        }

        public void dismiss() {
        }

        /**
         * Replaces whatever the row's editor holder contains with the given editor, so each row
         * shows exactly one editor.
         */
        protected void setEditor( View editor) {
            ViewGroup holder = (ViewGroup)m_paramView.findViewById(R.id.study_param_editor_holder);
            holder.removeAllViews();
            holder.addView( editor);
        }

        /**
         * Spinner row: the choices and the preselected entry both depend on the security type
         * passed to the dialog.
         */
        private static class ChoiceStudyParamWrapper extends StudyParamWrapper {
            private StudyParameter.ParameterChoice m_param;
            private AttachDetachSpinner m_spinner;

            public ChoiceStudyParamWrapper( final View view, final StudyParameter.ParameterChoice parameter, StudyParamsDialogWrapper wrapper) {
                super( view, parameter, wrapper);
                m_param = parameter;

                Context context = view.getContext();
                View wrap = LayoutInflater.from(context).inflate(R.layout.study_param_choice, null);
                m_spinner = (AttachDetachSpinner)wrap.findViewById(R.id.editor);

                // fill with choices
                String secType = wrapper.secType();
                ArString values = parameter.getChoices( secType);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>( context, R.layout.custom_combo_text, values.toStrArray());
                adapter.setDropDownViewResource( R.layout.study_param_spinner_dropdown_item);
                m_spinner.setAdapter(adapter);

                setEditor(wrap);

                // select saved value
                int valueIndex = parameter.getValueIndex( secType);
                if( valueIndex != -1) {
                    m_spinner.setSelection( valueIndex);
                }
            }

            @Override
            public void saveParams() {
                // Stores the selected display string itself, so the saved value is one of the
                // strings returned by getChoices.
                String choiceId = (String)m_spinner.getSelectedItem();
                m_param.value( choiceId);
            }

            @Override
            public void dismiss() {
                // hide the spinner when the dialog goes away
                m_spinner.setVisibility(View.GONE);
            }

        }

        /**
         * Integer row: plain Integer.parseInt with no locale conversion, stepping by exactly 1.
         */
        private static class IntegerStudyParamWrapper extends BaseNumberStudyParamWrapper {
            private final StudyParameter.ParameterInteger m_param;

            public IntegerStudyParamWrapper( View view, StudyParameter.ParameterInteger parameter, StudyParamsDialogWrapper wrapper) {
                super( view, parameter, wrapper, R.layout.study_param_integer);
                m_param = parameter;
            }

            /**
             * extended adds the min/max check on top of the format check; the plus/minus buttons
             * pass false. With min 1 and max 100, "150" gives the range message, while "abc" gives
             * the format message either way.
             */
            @Override
            protected String verify(String userString, boolean extended) {
                String errorStr = null;

                try {
                    int intValue = Integer.parseInt( userString);

                    // verify within allowed range
                    if( extended && (intValue > m_param.max() || intValue < m_param.min())) {
                        errorStr = L.getString(R.string.INDICATOR_PARAM_VALUE_ERROR_MSG, m_param.name(), m_param.min(), m_param.max());
                    }
                } catch (NumberFormatException ex) {
                    errorStr = L.getString(R.string.INDICATOR_PARAM_FORMAT_ERROR_MSG, m_param.name());
                }

                return errorStr;
            }

            /**
             * Runs only after verify succeeded, so the parse does not fail here; the round trip
             * normalises the text, for example "007" is stored as "7".
             */
            @Override
            protected void saveParam(String userString) {
                int intValue = Integer.parseInt( userString);
                m_param.value( Integer.toString( intValue));
            }

            @Override
            protected String incrementDecrementInt(String userString, boolean increment) {
                String resultStr = null;
                int intValue = Integer.parseInt( userString);
                if( increment) { // plus
                    intValue++;
                    if( intValue > m_param.max() ) return resultStr;
                } else {    // minus
                    intValue--;
                    if( intValue < m_param.min() ) return resultStr;
                }
                resultStr = Integer.toString( intValue);
                return resultStr;
            }

        }

        /**
         * Both formats share the parameter's pattern but differ in symbols: the default locale for
         * display and English for storage. With pattern "0.00" and a German default locale, 1.5
         * shows as "1,50" and is stored as "1.50".
         */
        private static class DoubleStudyParamWrapper extends BaseNumberStudyParamWrapper {
            private final StudyParameter.ParameterDouble m_param;
            private final DecimalFormat                  m_userFormat;
            private final DecimalFormat                  m_enFormat;

            public DoubleStudyParamWrapper( View view, StudyParameter.ParameterDouble parameter, StudyParamsDialogWrapper wrapper) {
                super( view, parameter, wrapper, R.layout.study_param_double);
                m_param = parameter;

                DecimalFormatSymbols userDfs = new DecimalFormatSymbols();
                m_userFormat = new DecimalFormat( m_param.format(), userDfs);

                DecimalFormatSymbols enDfs = new DecimalFormatSymbols(Locale.ENGLISH);
                m_enFormat = new DecimalFormat( m_param.format(), enDfs);
            }

            /**
             * DecimalFormat.parse reads only a leading number, so text such as "1.5x" passes as
             * 1.5, while an empty or non-numeric string throws ParseException and yields the
             * format message.
             */
            @Override
            protected String verify(String userString, boolean extended) {
                String errorStr = null;

                try {
                    double dbl = parseUserString( userString);

                    // verify within range
                    if( extended && (dbl > m_param.max() || dbl < m_param.min()) ) {
                        errorStr = L.getString(R.string.INDICATOR_PARAM_VALUE_ERROR_MSG, m_param.name(), m_param.min(), m_param.max());
                    }
                } catch (ParseException ex) {
                    S.err( "unable to parse Double value '" + userString + "' : " + ex, ex);
                    errorStr = L.getString(R.string.INDICATOR_PARAM_FORMAT_ERROR_MSG, m_param.name());
                }

                return errorStr;
            }

            /**
             * The value is re-formatted with English symbols before it is stored; any failure is
             * only logged and leaves the parameter's previous value in place.
             */
            @Override
            protected void saveParam(String userString) {
                try {
                    double dbl = parseUserString( userString);

                    String enString = formatToEnLocale( dbl);

                    // store en string
                    m_param.value( enString);
                } catch (Exception ex) {
                    S.err( "unable to parse Double value '" + userString + "' : " + ex, ex);
                }
            }

            protected double parseUserString(String userString) throws ParseException {
                return m_userFormat.parse( userString).doubleValue();
            }

            protected String formatToEnLocale(double dbl) {
                return m_enFormat.format( dbl);
            }

            protected String formatToUserLocale(double dbl) {
                return m_userFormat.format( dbl);
            }

            /**
             * Steps by the parameter's own step and re-formats in the user's locale. With step 0.5
             * and max 10, plus on "9.8" gives 10.3, which exceeds max, so null is returned and the
             * field is unchanged.
             */
            @Override
            protected String incrementDecrementInt(String userString, boolean increment) {
                String resultString = null;

                try {
                    // parse
                    double dbl = parseUserString( userString);

                    if( increment) {
                        dbl += m_param.step();
                        if( dbl > m_param.max() ) return resultString;
                    } else {
                        dbl -= m_param.step();
                        if( dbl < m_param.min() ) return resultString;
                    }

                    // format to user locale
                    resultString = formatToUserLocale( dbl);
                } catch (Exception ex) {
                    S.err( "unable to parse Double value '" + userString + "' : " + ex, ex);
                }

                return resultString;
            }

            /**
             * Falls back in order: stored English value, then the default for this security type,
             * then min, so the field always shows some number even if both strings fail to parse.
             */
            @Override
            protected String formatToUserLocale(String enValue, String secType) {
                double dbl = 0;
                try {
                    Number number = m_enFormat.parse( enValue);
                    dbl = number.doubleValue();
                } catch( Exception ex) {
                    enValue = m_param.getDefValue( secType);
                    try {
                        Number number = m_enFormat.parse( enValue);
                        dbl = number.doubleValue();
                    } catch( Exception e) {
                        dbl = m_param.min();
                    }
                }

                return formatToUserLocale( dbl);
            }
        }

        /**
         * Number row: a text field with plus and minus buttons; subclasses supply parsing, range
         * checks, stepping and saving.
         */
        private static abstract class BaseNumberStudyParamWrapper extends StudyParamWrapper {
            private final TextView m_tf;
            private final StudyParamsDialogWrapper m_dialogWrapper;

            public BaseNumberStudyParamWrapper( View view, StudyParameter parameter, StudyParamsDialogWrapper dialogWrapper, int editorRes) {
                super( view, parameter, dialogWrapper);
                m_dialogWrapper = dialogWrapper;

                // inflate number editor
                View editor = LayoutInflater.from(view.getContext()).inflate(editorRes, null);
                setEditor( editor);

                m_tf = (TextView)editor.findViewById(R.id.value);

                View plus = editor.findViewById(R.id.plus);
                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Focus goes back to the text field after a button press, so the stepped
                        // value stays in the field the user is editing.
                        incrementDecrement( true);
                        m_tf.requestFocus();
                    }
                });

                View minus = editor.findViewById(R.id.minus);
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        incrementDecrement( false);
                        m_tf.requestFocus();
                    }
                });
            }

            @Override
            public void setValue( String enValue) {
                // Subclasses may convert from English to the user's locale here; the integer row
                // uses the base version and shows the stored string unchanged.
                String userLocaleValue = formatToUserLocale( enValue, m_dialogWrapper.secType());
                m_tf.setText( userLocaleValue);
            }

            protected String formatToUserLocale(String enValue, String secType) { // could be overriden for extended locale
                return enValue;
            }

            @Override
            public String verifyParams() {
                // Done uses the full check, including the range, unlike the plus/minus path.
                String userString = m_tf.getText().toString(); // in user locale
                return verify( userString, true);
            }

            @Override
            public void saveParams() {
                String userString = m_tf.getText().toString(); // in user locale
                saveParam( userString);
            }

            protected abstract String  verify(String userString, boolean extended);
            protected abstract void    saveParam(String userString);

            /**
             * Only the format is checked before stepping, so an out-of-range value can still be
             * stepped; with max 100, minus on "150" gives "149". A format error is shown in an
             * alert, and a null step result leaves the text unchanged.
             */
            private void incrementDecrement(boolean increase) {
                String userString = m_tf.getText().toString(); // in user locale
                String errorStr = verify( userString, false);
                if( errorStr == null) {
                    String newUserString = incrementDecrementInt( userString, increase);
                    if( S.isNotNull( newUserString)) {
                        m_tf.setText( newUserString);
                    }
                } else {
                    m_dialogWrapper.showError( errorStr);
                }
            }

            protected abstract String  incrementDecrementInt(String userString, boolean increase);
        }
    }


}
