/*
 * Sets up a custom window title bar. The constructor installs the header layout through
 * FEATURE_CUSTOM_TITLE, then finds the caption, info and content views and paints the background.
 * It optionally shows the market data status in the info view and sets a white-labeled logo. For
 * activities implementing INavMenuHeaderContainer it adds or hides a left navigation button.
 * changeHeaderToCustom requests the feature on the window; Android needs that before the
 * activity's content is set, and setFeatureInt here relies on it.
 */
package branelia.shared.activity.base;

import amc.util.TwsColor;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import control.Control;
import control.MktDataAvailability;

import lang.CL;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.util.BaseUIUtil;

import utils.S;
import utils.StringUtils;

public class WindowHeaderAdapter {
    private final TextView m_info;
    private final TextView m_caption;
    private final View m_content;
    private boolean m_showMktStatus;
    private MktDataAvailability m_mktStatus;
    
    /**
     * Returning -1 skips setFeatureInt, so the header views are looked up in what the window
     * already holds. The window must still contain window_header_layout, because the constructor
     * dereferences it.
     */
    protected int layoutResId() {
        return R.layout.window_header_layout;
    }
    
    protected TextView caption() {
        return m_caption;
    }
    
    protected View content() {
        return m_content;
    }
    
    public WindowHeaderAdapter(Activity parent) {
        this(parent, false, null);
    }
    
    /**
     * The public constructors all lead to the private one; the Window-only form has no activity,
     * so it sets no caption and no navigation button.
     */
    public WindowHeaderAdapter(Activity activity, boolean showMktDataStatus, MktDataAvailability customMktAvailablitity) {
        this(activity, activity.getWindow(), showMktDataStatus, customMktAvailablitity);
    }
    
    public WindowHeaderAdapter(Window window) {
        this(null, window, false, null);
    }
    
    private WindowHeaderAdapter(final Activity activity, final Window window, boolean showMktDataStatus, MktDataAvailability customMktAvailablitity) {
        // This overridable method is called from the constructor, so a subclass override runs
        // before the subclass's own fields are initialized.
        int layoutResId = layoutResId();
        if (layoutResId != -1) {
            window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutResId);
        }
        
        View info = window.findViewById(R.id.header_to_right_of_label);
        // Null when the view is missing or is not a TextView; the info methods check for that.
        m_info = (TextView) (info instanceof TextView ? info : null);
        
        View headerLabel = window.findViewById( R.id.header_label );
        if ( headerLabel instanceof TextView ) {
            m_caption = (TextView)headerLabel;
            m_caption.setTypeface( m_caption.getTypeface(), Typeface.BOLD );
        }
        else {
            m_caption = null;
        }
        
        m_content = window.findViewById(R.id.window_header_layout);
        m_content.setBackgroundDrawable( createBg() );
        
        calculateMktStatus(showMktDataStatus, customMktAvailablitity);
        
        setWhiteLabeledLogo(window, R.id.header_right);
        
        if (activity != null) {
            setCaption(activity.getTitle());
            
            if (activity instanceof INavMenuHeaderContainer) {
            	// Shown by default; a conditional container can turn it off. The button is
            	// inflated only when header_left is absent, so it is never added twice; hiding
            	// uses GONE.
            	boolean show = true;
            	if (activity instanceof INavMenuConditionalHeaderContainer) {
            		show = ((INavMenuConditionalHeaderContainer)activity).allowNavMenu();
            	}
            	
            	View headerLayout = window.findViewById(R.id.window_header_layout);
            	if (headerLayout != null && headerLayout instanceof ViewGroup) {
            		View leftHeaderView = headerLayout.findViewById(R.id.header_left);
            		if (show) {
            			if (leftHeaderView == null) {
                        	LayoutInflater inflater = LayoutInflater.from(window.getContext());
                            inflater.inflate(R.layout.navigation_menu_header_button_left, (ViewGroup)headerLayout);
                            headerLayout.setPadding(L.getDimensionPixels(R.dimen.component_gap), 0, 0, 0);
            			}
            		} else {
                		if (leftHeaderView != null) {
                			leftHeaderView.setVisibility(View.GONE);
                		}
            		}
            	}
                
            }
        }
    }
    
    public static void setWhiteLabeledLogo(Window window, int id) {
        // Acts only when white-labeled and the view is an ImageView; the bitmap comes from the
        // shared client.
        if (Control.whiteLabeled()) {
            View view = window.findViewById(id);
            if (view != null && view instanceof ImageView) {
                ImageView imgView = (ImageView)view;
                
                Bitmap image = SharedFactory.getClient().whiteLabeledLogoImage();
                imgView.setImageBitmap(image);
            }
            
        }
    }
    
    /**
     * Hook for a custom background; the default is a black ColorDrawable.
     */
    protected Drawable createBg() {
        return createDefaultBg();
    }

    public void calculateMktStatus(boolean showMktDataStatus, MktDataAvailability customMktAvailablitity) {
        MktDataAvailability globalMktAvailability = SharedFactory.getClient().getMktDataStatus();
        // Status is shown for a free user given a custom availability, or when requested and the
        // global status is not REALTIME. A free user sees the custom value unless it is null,
        // FAUX_DATA or NO_DATA, in which case the global one is used. Others always see the global
        // one.
        m_showMktStatus = (SharedFactory.getClient().isFreeUser() && (customMktAvailablitity != null)) //for free user when neccessary
                || (showMktDataStatus && globalMktAvailability != MktDataAvailability.REALTIME); //for all accounts and subscription
        if (m_showMktStatus) { //initializes the status
            updateMktStatus(SharedFactory.getClient().isFreeUser() ? 
                    ((customMktAvailablitity == null || customMktAvailablitity == MktDataAvailability.FAUX_DATA || customMktAvailablitity == MktDataAvailability.NO_DATA) ? globalMktAvailability : customMktAvailablitity) : 
                    globalMktAvailability);
        }
    }
    
    public void updateMktStatus(MktDataAvailability mktStatus) {
        // Ignored when the info view is missing, the status is hidden, or the value has not
        // changed; m_mktStatus starts null, so the first status is always applied.
        if (m_info != null && mktStatus != m_mktStatus && m_showMktStatus) {
            m_mktStatus = mktStatus;
            
            // Shows the enum constant's name, colored by BaseUIUtil.
            m_info.setText(m_mktStatus.name());
            m_info.setTextColor(BaseUIUtil.getMktDataAvailabilityFg(m_mktStatus));
        }
    }
    
    /**
     * Requests the custom title feature on the given window.
     */
    public static void changeHeaderToCustom(Window window) {
        window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
    }
    
    public static void changeHeaderToCustom(Activity parent) {
        changeHeaderToCustom( parent.getWindow() );
    }
    
    public static Drawable createDefaultBg() {
        //default background color, for a custom background, extend the header function
        return new ColorDrawable( L.getColor( R.color.BLACK) );
    }
    
    public void setCaption(CharSequence caption) {
        // When white-labeled, the caption's white-label tags are rewritten by
        // CL.applyWhiteLabeledTags before display.
        if (Control.whiteLabeled() && caption != null) {
            String text = CL.applyWhiteLabeledTags(caption.toString(), new String[] {"mobileTWS"});
            captionSetText(text);
        } else {
            captionSetText(caption);
        }
    }
    
    public void captionSetText(CharSequence text) {
        if ( m_caption != null ) {
            m_caption.setText(text);
        }
    }
    
    public void setCaption(int resId) {
        // The white-labeled path resolves the string so it goes through the tag rewriting;
        // otherwise the resource id goes straight to the caption view.
        if (Control.whiteLabeled()) {
            Resources res = m_content.getContext().getResources();
            setCaption(res.getString(resId));
        } else {
            m_caption.setText(resId);
        }
    }
    
    public void setBgColor(int color) {
        m_content.setBackgroundColor( color );
    }
    
    public void setDefaultBg() {
        m_content.setBackgroundDrawable( createDefaultBg() );
    }
    
    /**
     * Sets the info at the right of the header.
     * @param info the text to set
     */
    public void setInfo(String info) {
        // Skips setText when the text already matches.
        if ( m_info != null && ! S.equals(info, m_info.getText().toString()) ) {
            m_info.setText(info);
        }
    }
    
    public void setInfoColor(int color) {
        if ( m_info != null ) {
            m_info.setTextColor(color);
        }
    }
    
    /**
     * The color constant according to buy/sell 
     */
    protected static int colorBySide(char side) {
        // 'B' gives dark blue; any other side gives cherry.
        return 'B' == side ? TwsColor.DARKBLUE : TwsColor.CHERRY;
    }
    
    public static String orderCaptionBySide(char side) {
        // Joins the localized ORDER string, " - ", and BUY for 'B' or SELL for any other side.
        return StringUtils.concatAll(
                        L.getString(R.string.ORDER), " - ", 
                        side == 'B' ? L.getString(R.string.BUY) : L.getString(R.string.SELL)
                    );
    }
}
