/*
 * Shows a title-less dialog that lists every study in StudiesSettings.DEF_STUDIES, one inflated
 * row per study. Tapping a row copies that study, enables the copy and applies the defaults for
 * the security type. If the copy has variations, a StudyParamsDialog opens, and closing it also
 * closes this dialog. Otherwise the copy is added through StudiesSettings.addSelectedStudy and
 * this dialog closes. The inner wrapper owns the views and any open params dialog, and dismissing
 * the outer dialog passes through it.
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
import android.widget.TextView;

import chart.StudiesSettings;
import chart.StudySettings;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.R;

public class AddStudyDialog extends Dialog {
	private AddStudyDialogWrapper m_wrapper; 
	
	public AddStudyDialog(Context context, String secType) {
		super(context, R.style.ChartDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		m_wrapper = new AddStudyDialogWrapper(this, secType);
		setContentView(m_wrapper.root());
		
		ChartSettingsDialog.alignDialog(this, false);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void dismiss() {
		// The child params dialog is closed first, so it does not outlive this one.
		m_wrapper.dismiss();
		super.dismiss();
	}

	/**
	 * Binds one row view to its study and forwards taps to the dialog wrapper.
	 */
	private static class StudyWrapper {
		
		public StudyWrapper(View view, final StudySettings study, final AddStudyDialogWrapper dialogWrapper) {
			TextView name = (TextView) view.findViewById(R.id.study_name);
			name.setText(study.name());
			
			View container = view.findViewById(R.id.study_container);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogWrapper.onStudySelected(study);
				}
			});
		}
	}
	
	private final static class AddStudyDialogWrapper {
		/**
		 * Set only while a params dialog is open, and reset to null when that dialog closes.
		 */
		private StudyParamsDialog m_studyParamsDialog;

		private final List<StudyWrapper> m_wrappers = new ArrayList<StudyWrapper>();
		private final ViewGroup m_root;
		private final AddStudyDialog m_dialog;
		private final String m_secType;
		
		public AddStudyDialogWrapper(AddStudyDialog dialog, final String secType) {
			m_dialog = dialog;
			m_secType = secType;
			Context context = m_dialog.getContext();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			m_root = (ViewGroup)inflater.inflate(R.layout.studies_add_dialog, null);
			
			fillStudies(context);
			
			Button btnDone = (Button)m_root.findViewById(R.id.btn_done);
			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dialog.dismiss();
				}
			});
		}
		
		public View root() {
			return m_root;
		}

		public void dismiss() {
			if (m_studyParamsDialog != null) {
				m_studyParamsDialog.dismiss();
				m_studyParamsDialog = null;
			}
		}
		
		protected void fillStudies(Context context) {
			ViewGroup studiesRoot = (ViewGroup)m_root.findViewById(R.id.studies_holder);
			// Clearing first stops a repeated fill from adding duplicate rows.
			studiesRoot.removeAllViews();
			
			for (StudySettings study: StudiesSettings.DEF_STUDIES) {
				View view = LayoutInflater.from(context).inflate(R.layout.studies_add_dialog_item, null);
				StudyWrapper wrapper = new StudyWrapper(view, study, this);
				m_wrappers.add(wrapper);
				studiesRoot.addView(view);
			}
		}

		public void onStudySelected(final StudySettings study) {
			// Changes go to the result of copy() rather than the DEF_STUDIES entry itself.
			StudySettings copy = study.copy();
			copy.enabled(true);
			copy.applyDefaults(m_secType);
			if (copy.hasVariations(m_secType)) {
				m_studyParamsDialog = new StudyParamsDialog(true, m_dialog.getContext(), copy, m_secType);
				// Closing the params dialog also closes the study list.
				m_studyParamsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						m_dialog.dismiss();
						m_studyParamsDialog = null;
					}
				});
				m_studyParamsDialog.show();
			} else {
				// With no variations to choose from, the study is added immediately.
				StudiesSettings.addSelectedStudy( copy );
				m_dialog.dismiss();
			}
		}
	}
}
