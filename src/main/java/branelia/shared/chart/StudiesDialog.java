/*
 * Shows the chart studies that are currently selected in a dialog, where the user can toggle each
 * one, open its parameters, add studies, or remove one with a two-tap confirm.
 * StudiesDialogWrapper owns the layout and tracks the one row that may be waiting for delete
 * confirmation. Each StudyWrapper binds one row and calls back into the wrapper. While a delete is
 * pending, any other tap only clears it and is consumed, so the action needs a second tap. Done
 * writes the current studies config to Config before closing.
 */
package branelia.shared.chart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import chart.StudiesSettings;
import chart.StudySettings;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.R;
import branelia.shared.persistent.Config;

import utils.S;

public class StudiesDialog extends Dialog {
    private StudiesDialogWrapper m_wrapper;

    public StudiesDialog(Context context, String secType) {
        super(context, R.style.ChartDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_wrapper = new StudiesDialogWrapper(context, this, secType);
        setContentView(m_wrapper.root());
        ChartSettingsDialog.alignDialog(this, false);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        // Child add or params dialogs are closed first, so none stays open after this dialog goes
        // away.
        m_wrapper.dismiss();
        super.dismiss();
    }
    
    /**
     * The base study config is applied first and the user's saved selection after it, then
     * first-study preselection runs.
     */
    public static void applyDefaults() {
        StudiesSettings.applyConfig(Config.INSTANCE.chartStudyConfig());
        StudiesSettings.applyUserConfig(Config.INSTANCE.chartUserStudiesConfig());
        preselectFirstStudyIfNeeded();
    }
    
    /**
     * The flag is set only when preselectFirstStudy returns true. A false result leaves the flag
     * unset, so a later call tries again.
     */
    public static void preselectFirstStudyIfNeeded() {
        if (!Config.INSTANCE.firstChartStudyPreselected()) {
            if (StudiesSettings.preselectFirstStudy()) {
                Config.INSTANCE.firstChartStudyPreselected(true);
            }
        }
    }
        
    private static class StudiesDialogWrapper {
        private final String m_secType;
        private final ViewGroup m_root;
        private final List<StudyWrapper> m_wrappers = new ArrayList<StudyWrapper>();

        /**
         * The row whose remove icon currently shows the delete image, or null. Only one row is
         * pending at a time, because setPreDelete is reached only after cancelPreDelete has
         * cleared the previous one.
         */
        private StudyWrapper m_preDeleteStudy;
        /**
         * Kept while the dialog is open so dismiss can close it; the dismiss listener resets it to
         * null.
         */
        private AddStudyDialog m_addStudyDialog;
        private StudyParamsDialog m_studyParamsDialog;
        
        public StudiesDialogWrapper(final Context context, final StudiesDialog dialog, String secType) {
            m_secType = secType;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; the dialog shows it through root().
            m_root = (ViewGroup)inflater.inflate(R.layout.studies_dialog, null);
            refreshSelectedStudies(context);
            
            Button btnDone = (Button)m_root.findViewById(R.id.btn_done);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If a delete was pending, this tap only cancels it; the save happens on the
                    // next tap.
                    if (cancelPreDelete()) {
                        // save 
                        String studiesConfig = StudiesSettings.getStudiesConfig();
                        S.log("save last user selected studies config: " + studiesConfig, true);
                        Config.INSTANCE.chartUserStudiesConfig(studiesConfig);
                        dialog.dismiss();
                    }
                }
            });
            
            View btnAdd = m_root.findViewById(R.id.add_study);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelPreDelete()) {
                        onAddStudy(context);
                    }
                }
            });
            
            // A tap on empty dialog space clears a pending delete.
            m_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPreDelete();
                }
            });
        }
        
        public View root() {
            return m_root;
        }
        
        public String secType() {
            return m_secType;
        }
        
        public void dismiss() {
            if (m_addStudyDialog != null) {
                m_addStudyDialog.dismiss();
                m_addStudyDialog = null;
            }
            if (m_studyParamsDialog != null) {
                m_studyParamsDialog.dismiss();
                m_studyParamsDialog = null;
            }
        }
        
        /**
         * Rebuilds every row from the current selection. It runs after the add dialog, the params
         * dialog or a removal, so the list shows their changes. Clearing the holder first keeps
         * old rows from staying on screen.
         */
        protected void refreshSelectedStudies(Context context) {
            ViewGroup studiesRoot = (ViewGroup)m_root.findViewById(R.id.studies_holder);
            studiesRoot.removeAllViews();
             
            for (StudySettings study : StudiesSettings.getSelectedStudies()) {
                View view = LayoutInflater.from(context).inflate(R.layout.study_item, null);
                StudyWrapper wrapper = new StudyWrapper(view, study, this);
                m_wrappers.add(wrapper);
                studiesRoot.addView(view);
            }
        }
        
        private void onAddStudy(final Context context) {
            m_addStudyDialog = new AddStudyDialog(context, m_secType);
            m_addStudyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Picks up whatever the add dialog changed in the selection.
                    refreshSelectedStudies(context);
                    m_addStudyDialog = null;
                }
            });
            m_addStudyDialog.show();
        }

        public void onRemoveStudy(StudySettings study) {
            StudiesSettings.removeSelectedStudy(study);    
            refreshSelectedStudies(m_root.getContext());
            // The refresh replaced every row, so the pending pointer to the removed row is
            // dropped.
            m_preDeleteStudy = null;
        }
        
        private void setPreDelete(StudyWrapper study) {
            m_preDeleteStudy = study;
        }
        
        /**
         * Returns true when nothing was pending, so the caller may go on. If a row was pending,
         * its icon is reset and false is returned. Example: tap remove on study A, then tap Done;
         * Done only resets A's icon, and a second Done tap saves.
         */
        private boolean cancelPreDelete() {
            if (m_preDeleteStudy != null) {
                m_preDeleteStudy.cancelPreDelete();
                m_preDeleteStudy = null;
                return false;
            }
            return true;
        }
        
        public void openStudyParamsDialog(final Context context, StudySettings study) {
            m_studyParamsDialog = new StudyParamsDialog(false, context, study, m_secType);
            m_studyParamsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshSelectedStudies(context);
                    m_studyParamsDialog = null;
                }
            });
            m_studyParamsDialog.show();
        }
    }

    private static class StudyWrapper {
        private final CheckBox m_chb;
        private final ImageView m_remove;
        /**
         * True after the first tap on this row's remove icon; a second tap then removes the study.
         */
        private boolean m_preDelete = false;
        
        public StudyWrapper(final View view, final StudySettings study, final StudiesDialogWrapper studiesDialogWrapper) {
            TextView name = (TextView)view.findViewById(R.id.study_name);
            name.setText(study.getStudyShortName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    if (studiesDialogWrapper.cancelPreDelete()) {
                        String secType = studiesDialogWrapper.secType();
                        // Tapping the name opens the parameter dialog only when the study has
                        // variations for this dialog's sec type.
                        if (study.hasVariations(secType)) {
                            studiesDialogWrapper.openStudyParamsDialog(view.getContext(), study);
                        }
                    }
                }
            });

            m_chb = (CheckBox)view.findViewById(R.id.study_cb);
            m_chb.setChecked(study.enabled());
            m_chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (studiesDialogWrapper.cancelPreDelete()) {
                        study.enabled(isChecked);
                    } else {
                        // Reverting the box fires this listener again. By then the pending delete
                        // has been cleared, so the study gets the reverted value. Example: the
                        // study is enabled, another row is pending and the user unchecks;
                        // setChecked(true) re-enters and sets enabled(true), so the study is
                        // unchanged.
                        m_chb.setChecked(!isChecked);
                    }
                }
            });
            
            m_remove = (ImageView)view.findViewById(R.id.remove_study);
            m_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    if (m_preDelete) {
                        studiesDialogWrapper.onRemoveStudy(study);
                    } else {
                        // If another row was pending, this first tap only clears that row; a
                        // further tap is needed to arm this one.
                        if (studiesDialogWrapper.cancelPreDelete()) {
                            m_remove.setImageResource(R.drawable.delete);
                            m_preDelete = true;
                            studiesDialogWrapper.setPreDelete(StudyWrapper.this);
                        }
                    }
                }
            });
        }

        /**
         * Called by the wrapper when a pending delete is cleared; it puts back the hide icon.
         */
        public void cancelPreDelete() {
            m_remove.setImageResource(R.drawable.hide);
            m_preDelete = false;
        }
    }
}
