/*
 * Turns a list of values into toggle buttons, one per value, inflated from a layout and added in
 * order across one or more containers. Together they behave like a radio group: a click checks
 * that button, unchecks the rest through setChecked, then reports the value to the callback. Each
 * button carries its value as its view tag, and m_tags keeps the values so buttons can be found
 * again with findViewWithTag in every container. The caption text is chosen once, from the type of
 * the first value.
 */
package branelia.shared.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import build.BuildId;

import chart.ChartType;

import java.util.LinkedList;
import java.util.List;

import branelia.shared.R;
import branelia.shared.chart.ChartSettingsDialog;
import branelia.shared.i18n.L;

public class ToggleButtonGroupAdapter<T> {
	
	/**
	 * context() is read once in the constructor, to get the inflater; onToggle fires after the
	 * checked states have already been updated.
	 */
	public interface Callback<T> {
		void onToggle(T tag);
		Context context();
	}
	
	private interface CaptionCreator<T> {
		String getCapiton(T object);
	}
	
	/**
	 * One weighted params instance is shared by every button, so buttons within a container split
	 * its width equally.
	 */
	private final LinearLayout.LayoutParams BUTTON_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	
	private final Callback<T> m_callback;
	private final ViewGroup[] m_content;
	private final List<T> m_tags = new LinkedList<T>();
	private final int m_fontSize;
	private final static CaptionCreator<Integer> INTEGER_CAPTION = new CaptionCreator<Integer>() { @Override public String getCapiton(Integer object) { return L.getString(object.intValue());	}};
	private final static CaptionCreator<String> STRING_CAPTION = new CaptionCreator<String>() { @Override public String getCapiton(String object) { return object; }};
	private final static CaptionCreator<ChartType> CHART_TYPE_CAPTION = new CaptionCreator<ChartType>() { @Override public String getCapiton(ChartType object) { return object.caption();	}};
	private final static CaptionCreator<ChartSettingsDialog.BarSize> BAR_SIZE_CAPTION = new CaptionCreator<ChartSettingsDialog.BarSize>() { @Override public String getCapiton(ChartSettingsDialog.BarSize object) { return object.caption(); }};
	private final static CaptionCreator<ChartSettingsDialog.ChartPeriod> CHART_PERIOD_CAPTION = new CaptionCreator<ChartSettingsDialog.ChartPeriod>() { @Override public String getCapiton(ChartSettingsDialog.ChartPeriod object) { return object.caption(); }};
	private final static CaptionCreator<Object> OBJECT_CAPTION = new CaptionCreator<Object>() { @Override public String getCapiton(Object object) { return object.toString(); }};
	
	/**
	 * Raw type, set in the constructor from the first value only; the creator picked there is
	 * applied to every value, and toString is the fallback for types not listed.
	 */
	private CaptionCreator m_defaultCaptionCreator = OBJECT_CAPTION;
	
	public ToggleButtonGroupAdapter(Callback<T> callback, int fontSize, ViewGroup[] toggleButtonsContainer, T ... captions) {
		m_callback = callback;
		m_content = toggleButtonsContainer;
		m_fontSize = fontSize;
		
		if (captions != null && captions.length > 0) {
			if (captions[0] instanceof Integer) {
				m_defaultCaptionCreator = INTEGER_CAPTION;
			}
			else if (captions[0] instanceof String) {
				m_defaultCaptionCreator = STRING_CAPTION;
			}
			else if (captions[0] instanceof ChartType) {
				m_defaultCaptionCreator = CHART_TYPE_CAPTION;
			}
			else if (captions[0] instanceof ChartSettingsDialog.BarSize) {
				m_defaultCaptionCreator = BAR_SIZE_CAPTION;
			}
			else if (captions[0] instanceof ChartSettingsDialog.ChartPeriod) {
				m_defaultCaptionCreator = CHART_PERIOD_CAPTION;
			}
		}

		LayoutInflater inflater = LayoutInflater.from(m_callback.context());
		// buttons are spread evenly over the given containers
		int maxCaptionsInContainer = (int) Math.ceil((double) captions.length / m_content.length);
		
		int contentIndex = 0;
		for (int i = 0; i < captions.length; i++) {
			// With 5 values over 2 containers the maximum is ceil(2.5) = 3, so i = 3 reaches (0 +
			// 1) * 3 and moves to container 1, giving 3 buttons then 2.
			if (i >= (contentIndex + 1)  * maxCaptionsInContainer) {
				contentIndex++;
			}
			ToggleButton b = createToggleButton(inflater, captions[i]);
			m_tags.add(captions[i]);
			m_content[contentIndex].addView(b, BUTTON_PARAMS );
		}
	}
	
	public View[] content() {
		return m_content;
	}
	
	public ToggleButtonGroupAdapter(Callback<T> callback, ViewGroup toggleButtonsContainer, T ... captions) {
		// A size of 0 on phones leaves the text size from the inflated layout untouched, since
		// only values above 0 are applied.
		this(callback, BuildId.IS_TABLET ? 18 : 0, toggleButtonsContainer, captions);
	}
	
	public ToggleButtonGroupAdapter(Callback<T> callback, int fontSize, ViewGroup toggleButtonsContainer, T ... captions) {
		this(callback, fontSize, new ViewGroup[] {toggleButtonsContainer}, captions);
	}
	
	public void uncheckAll() {
		for (T t: m_tags) {
			for (ViewGroup content: m_content) {
				ToggleButton b = (ToggleButton) content.findViewWithTag(t);
				if (b != null) {
					b.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Only buttons whose value equals tag change; a null tag matches only null values.
	 */
	public void setEnabled(T tag, boolean enabled) {
		for (T t: m_tags) {
			for (ViewGroup content: m_content) {
				ToggleButton b = (ToggleButton) content.findViewWithTag(t);
				if (b != null && (tag == null ? t == null : tag.equals(t))) {
					b.setEnabled(enabled);
				}
			}
		}
	}
	
	/**
	 * tag must not be null, because equals is called on it; each found button ends up checked
	 * exactly when its value equals tag, so a tag matching no value unchecks all.
	 */
	public void setChecked(T tag) {
		for (T t: m_tags) {
			for (ViewGroup content: m_content) {
				ToggleButton b = (ToggleButton) content.findViewWithTag(t);
				if (b != null) {
					b.setChecked( tag.equals( t ) );
				}
			}
		}
	}
	
	/**
	 * ToggleButton flips its own state before this listener runs; calling setChecked forces the
	 * clicked one back to checked, so clicking an already checked button keeps it checked and
	 * still fires onToggle.
	 */
	private final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			T tag = (T) v.getTag();
			setChecked(tag);
			m_callback.onToggle(tag);
		}
	};
	
	private ToggleButton createToggleButton(LayoutInflater inflater, T caption) {
		ToggleButton b = (ToggleButton) inflater.inflate(R.layout.toggle_button, null);		
		if (m_fontSize > 0) {
			b.setTextSize(m_fontSize);
		}
		// The same caption is used for the on and off text, so the label does not change with the
		// checked state.
		b.setTextOn(m_defaultCaptionCreator.getCapiton(caption));
		b.setTextOff(m_defaultCaptionCreator.getCapiton(caption));
		// The tag is the value itself, which is what findViewWithTag and the click listener rely
		// on.
		b.setTag(caption);
		b.setOnClickListener(m_onClickListener);
		return b;
	}
}
