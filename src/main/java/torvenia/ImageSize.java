/*
 * Catalogue of screen sizes, each tied to a folder named after its dimensions. Helpers map an
 * arbitrary screen to one catalogue entry and test whether two sizes differ enough in shape to
 * keep the aspect ratio. chooseImageSize scans the given array in order, preferring an exact match
 * and otherwise a size of the same orientation, and falls back to a default.
 */
package torvenia;

public class ImageSize {

	/**
	 * Bounds of about 0.870 and 1.15 for the ratio of ratios tested in shouldKeepRatio.
	 */
	private static final double PRESERVE_RATIO_LOWER_BOUNDARY = ( 1 / 1.15 );
	private static final double PRESERVE_RATIO_UPPER_BOUNDARY = 1.15;

	public static final ImageSize S_240x320 = new ImageSize( 240, 320, "240x320");
	public static final ImageSize S_320x240 = new ImageSize( 320, 240, "320x240");
	public static final ImageSize S_360x480 = new ImageSize( 360, 480, "360x480");
	public static final ImageSize S_480x360 = new ImageSize( 480, 360, "480x360");
	public static final ImageSize S_360x640 = new ImageSize( 360, 640, "360x640");
	public static final ImageSize S_640x360 = new ImageSize( 640, 360, "640x360");
	public static final ImageSize S_480x320 = new ImageSize( 480, 320, "480x320");
	public static final ImageSize S_320x480 = new ImageSize( 320, 480, "320x480");
	public static final ImageSize S_480x640 = new ImageSize( 480, 640, "480x640");
	public static final ImageSize S_640x480 = new ImageSize( 640, 480, "640x480");
	public static final ImageSize S_480x800 = new ImageSize( 480, 800, "480x800");
	public static final ImageSize S_800x480 = new ImageSize( 800, 480, "800x480");
	public static final ImageSize S_480x854 = new ImageSize( 480, 854, "480x854");
	public static final ImageSize S_854x480 = new ImageSize( 854, 480, "854x480");
	public static final ImageSize S_240x400 = new ImageSize( 240, 400, "240x400");
	public static final ImageSize S_400x240 = new ImageSize( 400, 240, "400x240");
	public static final ImageSize S_600x1024 = new ImageSize( 600, 1024, "600x1024");
	public static final ImageSize S_1024x600 = new ImageSize( 1024, 600, "1024x600");
	public static final ImageSize S_1280x720 = new ImageSize( 1280, 720, "1280x720");
	public static final ImageSize S_1920x1080 = new ImageSize( 1920, 1080, "1920x1080");

	/**
	 * Eighteen sizes in both orientations; their order matters because chooseImageSize compares
	 * each candidate only with the best match so far.
	 */
	public static final ImageSize[] ALL = new ImageSize[] {
		S_320x240, S_240x320, S_400x240, S_240x400,
		S_360x480, S_480x360, S_360x640, S_640x360, S_320x480, S_480x320,
		S_480x640, S_640x480, S_480x800, S_800x480, S_480x854, S_854x480,
		S_600x1024, S_1024x600
	};

	public static final ImageSize[] PDF = new ImageSize[] {
		S_320x240, S_640x480, S_800x480, S_1280x720
	};

	private final int m_width;
	private final int m_height;
	private final String m_folder;

	public int width() {
        return m_width;
    }

    public int height() {
        return m_height;
    }

    public String folder() {
        return m_folder;
    }

    public ImageSize(int width, int height, String folder) {
        m_width = width;
        m_height = height;
        m_folder = folder;
    }

	/**
	 * Squares count as portrait.
	 */
	public boolean isPortrait() {
        return m_width <= m_height;
    }

	public int getGreaterSide() {
        return isPortrait() ? m_height : m_width;
    }

	public boolean exact(ImageSize size) {
        return size.width() == m_width && size.height() == m_height;
    }

    public boolean sameOrientation( ImageSize size) {
        return size.isPortrait() == this.isPortrait() ||
                (size.width() == size.height() && m_width == m_height);
    }

    public static String chooseFolder( int width, int height, ImageSize[] allSizes, ImageSize defaultSize) {
        return chooseImageSize( width, height, allSizes, defaultSize ).folder();
    }

    public static ImageSize chooseImageSize(int width, int height, ImageSize[] allSizes, ImageSize defaultSize) {
	    ImageSize target = new ImageSize( width, height, "" );
	    ImageSize res = null;
        for ( int j = 0; j < allSizes.length; j++ ) {
            ImageSize size = allSizes[j];
            if ( size.exact( target ) ) return size;
            else if ( size.sameOrientation(target ) ) {
                // A larger candidate replaces the current pick only while the pick does not exceed
                // the target's greater side, so the first size reached beyond the target wins. For
                // a 300x500 target over ALL, the pick moves through 240x320, 240x400, 360x480 and
                // 360x640; since 640 exceeds 500, 360x640 stays.
                if ( res == null || (size.getGreaterSide() > res.getGreaterSide() && res.getGreaterSide() <= target.getGreaterSide() ) ) {
                    res = size;
                }
            }
        }
        // The default applies when the array is empty or holds no size in the target's
        // orientation.
        if ( res == null ) res = defaultSize;
        return res;
    }

	/*
	 * ratio is kept only when the ratio of side ratios is outside the boundaries
	 */
	public static boolean shouldKeepRatio(float hRatio, float wRatio) {
		// A zero wRatio makes the quotient infinite or NaN; infinity yields true, and NaN yields
		// false because every comparison with NaN fails.
		float ratioOfRatios = hRatio / wRatio;
		return ratioOfRatios > PRESERVE_RATIO_UPPER_BOUNDARY || ratioOfRatios < PRESERVE_RATIO_LOWER_BOUNDARY;
	}

	public static boolean shouldKeepRatio(int width1, int height1, int width2,
			int height2) {
		// Sides are compared as floats. 480x800 against 240x320 gives an hRatio of 2.5 and a
		// wRatio of 2.0, a ratio of 1.25, so the result is true; against 240x400 both ratios are
		// 2.0, so the result is false.
		float hRatio = ((float) height1) / height2;
		float wRatio = ((float) width1) / width2;
		return shouldKeepRatio( hRatio, wRatio );
	}
}
