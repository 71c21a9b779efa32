/*
 * Tracks a bounded stack of activities opened under the current root screen and stores that state
 * as one delimited string in Config under "ROOT_ACTIVITY". Activities call the static lifecycle
 * hooks (onCreate, onResume, onSaveInstanceState, onPause). Each hook does nothing until the
 * platform is initialized, then loads the current description lazily from config and pushes, marks
 * or pops stack entries. A root activity's own description replaces the current one with an
 * emptied stack, and the CLEANER description wipes the stored root. Every change is re-encoded and
 * written back, so the cached current value and the stored string stay in step.
 */
package branelia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import persistent.AbstractConfigMap;
import persistent.IDecodable;
import persistent.IEncodable;

import branelia.activity.base.IRootActivity;
import branelia.activity.main.NavMenuAdapter;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.app.TwsPlatform;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IUserPersistentStorage;
import branelia.shared.persistent.UserPersistentStorage;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class RootActivityDescription
  implements IEncodable, IDecodable {

  /**
   * Identifies a stack entry by class plus intent URI, so two launches of one class with different
   * intents are separate entries; resumed marks an entry whose next pause should keep it rather
   * than pop it.
   */
  private static class ActivityKey {

    private boolean resumed;
    private final Class activityClass;
    private final String intentUri;

    void setResumed(boolean resumed) {
      this.resumed = resumed;
    }
    boolean isResumed() {
      return resumed;
    }
    Class getActivityClass() {
      return activityClass;
    }

    private ActivityKey(Class activityClass, String intentUri) {
      this.activityClass = activityClass;
      this.intentUri = intentUri;
    }
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Hashes the class name, so keys that are equal by class and URI get equal hashes.
      result = prime * result + ((activityClass == null) ? 0 : activityClass.getName().hashCode());
      result = prime * result + ((intentUri == null) ? 0 : intentUri.hashCode());
      return result;
    }
    @Override
    public boolean equals( Object obj ) {
      // Requires the exact same runtime class, so a subclass of ActivityKey never equals one.
      if ( obj == null || getClass() != obj.getClass()) return false;
      ActivityKey another = (ActivityKey)obj;
      return S.equals( activityClass, another.activityClass) && S.equals( intentUri, another.intentUri);
    }
    @Override
    public String toString() {
      return activityClass.getName() + " " + intentUri;
    }
  }

  /**
   * Checked by identity in applyDescription: a root activity returning this object clears the
   * stored root instead of becoming current.
   */
  public static RootActivityDescription CLEANER = new RootActivityDescription( null, null );

  /**
   * Cached description; null until rootActivity loads one, or after a clear.
   */
  private static RootActivityDescription current = null;

  private static final String LOG_PREFIX = "RootActivity: ";
  private static final int MAX_STACK_SIZE = 20;
  /**
   * The doubled field separator splits every field of the encoded form.
   */
  private static final String SEPARATOR = StringUtils.concatAll( AbstractConfigMap.FIELD_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);

  private String caption;
  private Class activityClass;
  /**
   * Holds ActivityKey entries; the last element is the top of the stack.
   */
  private List activityStack = new ArrayList();

  public RootActivityDescription(String encoded) {
    decode(encoded);
  }

  public RootActivityDescription(String caption, Class rootActivityClass) {
    this.caption = caption;
    this.activityClass = rootActivityClass;
  }

  public String buttonCaption() {
    return caption;
  }

  public Class rootActivityClass() {
    return activityClass;
  }

  public boolean canShowBack() {
    return false;
  }

  private static boolean isPlatformReady() {
    return TwsPlatform.initialized();
  }

  /**
   * Config is read only while nothing is cached; when the stored value is rejected, current stays
   * null, so the lookup repeats on each call.
   */
  public static RootActivityDescription rootActivity() {
    if ( current == null) {
      String encoded = Config.INSTANCE.getStr( "ROOT_ACTIVITY");
      current = S.isNotNull(encoded) ? new RootActivityDescription( encoded): null;
    }
    return current;
  }

  public static void clearRootActivity() {
    current = null;
    Config.INSTANCE.put( "ROOT_ACTIVITY", "");
    logStack( "cleared", 0);
  }

  public static int countSameActivityClass(Activity request) {
    if ( isPlatformReady() ) {
      RootActivityDescription currentRootActivity = rootActivity();
      return currentRootActivity != null ? currentRootActivity.countSameClass( request) : 0;
    } else {
      return 0;
    }
  }

  /**
   * Compares classes only and ignores the intent URI, so two entries of class X with different
   * intents count as 2.
   */
  private int countSameClass(Activity activity) {
    ActivityKey request = createActivityKey(activity);

    int result = 0;
    for ( Iterator i = activityStack.iterator(); i.hasNext(); ) {
      ActivityKey alreadyInStack = (ActivityKey)i.next();
      if ( request.getActivityClass() == alreadyInStack.getActivityClass() ) {
        ++result;
      }
    }

    logStack( "Count of " + activity + " is " + result, activityStack.size() );
    return result;
  }

  public static void onResume(Activity onResume) {
    if ( isPlatformReady() ) {
      if ( onResume instanceof IRootActivity ) {
        applyDescription( onResume );
      }

      IUserPersistentStorage stg = UserPersistentStorage.instance();
      // Records the last active screen only for navigation roots other than the blank nav-menu
      // screen, and only when user storage exists.
      if ( stg != null && NavMenuAdapter.isNavigationRoot(onResume) && !(onResume instanceof NavMenuBlankActivity) ) {
        stg.lastActiveActivity( onResume.getClass() );
      }

    }
  }

  public static boolean onCreate(Activity onCreate) {
    if ( isPlatformReady() ) {
      if ( onCreate instanceof IRootActivity ) {
        applyDescription( onCreate );
      } else {
        // do not register when root created screen
        RootActivityDescription currentRootActivity = rootActivity();
        if ( currentRootActivity != null ) {
          return currentRootActivity.pushActivity( onCreate);
        }
      }
    }
    return true;
  }

  /**
   * A request equal to the current top is not added again, so the same screen being created twice
   * leaves one entry.
   */
  private boolean pushActivity(Activity activity) {
    boolean updated = false;

    ActivityKey request = createActivityKey(activity);
    if ( activityStack.size() == 0 ) {
      activityStack.add( request );
      updated = true;
    } else {
      ActivityKey lastActiveActivity = (ActivityKey)activityStack.get( activityStack.size() - 1 );
      if ( !lastActiveActivity.equals(request) ) {
        activityStack.add( request );
        updated = true;
      }
    }

    boolean result = isStackWithinLimit();
    // A push that makes the size 21 (limit 20) is undone and false is returned without saving;
    // when nothing was added, the result only reflects the existing size.
    if ( updated && !result) {
      activityStack.remove( activityStack.size() - 1);
      return result;
    }

    if ( updated ) {
      saveDescription( RootActivityDescription.this );
      logStack( "stack " + activityStack.size() + " added: " + request, activityStack.size());
    }

    return result;
  }

  private boolean isStackWithinLimit() {
    return activityStack.size() <= MAX_STACK_SIZE;
  }

  /**
   * Strictly below the limit: with 20 entries canCreateOneMore is false while isStackWithinLimit
   * is still true, letting callers stop before the 21st push.
   */
  private boolean hasRoom() {
    return activityStack.size() < MAX_STACK_SIZE;
  }

  public static boolean canCreateOneMore() {
    if ( isPlatformReady() ) {
      RootActivityDescription currentRootActivity = rootActivity();
      // No root description, or a platform that is not ready, never blocks creation.
      return currentRootActivity != null ? currentRootActivity.hasRoom() : true;
    } else {
      return true;
    }
  }

  public static void onSaveInstanceState(Activity onSaveInstanceState) {
    if ( isPlatformReady() ) {
      RootActivityDescription currentRootActivity = rootActivity();
      if ( currentRootActivity != null ) {
        currentRootActivity.saveTopActivity( onSaveInstanceState );
      }
    }
  }

  /**
   * Marks the top entry so the following pauseActivity keeps it; a key that does not match the top
   * is only logged and nothing is saved.
   */
  private void saveTopActivity(Activity resumedActivity) {
    if ( activityStack.size() == 0 ) {
      return;
    }
    ActivityKey resumed = createActivityKey(resumedActivity);
    ActivityKey topActivity = (ActivityKey)activityStack.get( activityStack.size() - 1 );

    if ( resumed.equals( topActivity) ) {
      topActivity.setResumed( true );
      saveDescription( RootActivityDescription.this );
      return;
    } else {
      logError( "Save non top activity! Top:" + topActivity + " save" + resumed);
    }
  }

  public static void onPause(Activity onPause) {
    if ( isPlatformReady() ) {
      RootActivityDescription currentRootActivity = rootActivity();
      if ( currentRootActivity != null ) {
        currentRootActivity.pauseActivity( onPause );
      }
    }
  }

  private void pauseActivity(Activity pausedActivity) {
    if ( activityStack.size() == 0 ) {
      return;
    }
    ActivityKey paused = createActivityKey(pausedActivity);
    ActivityKey topActivity = (ActivityKey)activityStack.get( activityStack.size() - 1 );

    // Trace: push A (resumed false), save state of A sets true, pause A clears the flag and keeps
    // A, and a later pause of A without a save pops it.
    if ( paused.equals( topActivity) ) {
      if ( !topActivity.isResumed() ) {
        ActivityKey removed = (ActivityKey)activityStack.remove( activityStack.size() - 1);
        logStack( "stack " + activityStack.size() + " removed: " + removed, activityStack.size());
      } else {
        topActivity.setResumed( false );
      }
      saveDescription( RootActivityDescription.this );
      return;
    } else {
      logError( "Paused non top activity! Top:" + topActivity + " paused" + paused);
    }
  }

  /**
   * The root's description becomes current with its stack emptied, so screens tracked under a
   * previous root are dropped.
   */
  private static void applyDescription(Activity onCreateActivity) {
    RootActivityDescription desctiption = ((IRootActivity)onCreateActivity).description();
    if ( desctiption == CLEANER ) {
      clearRootActivity();
      return;
    }

    desctiption.activityStack.clear();
    saveDescription( desctiption );
  }

  /**
   * Passing null writes an empty string, which rootActivity treats as no stored root.
   */
  private static void saveDescription(RootActivityDescription desctiption) {
    current = desctiption;
    if ( desctiption != null ) {
      Config.INSTANCE.put( "ROOT_ACTIVITY", desctiption.encode());
    } else {
      Config.INSTANCE.put( "ROOT_ACTIVITY", "");
    }
  }

  // IDecodable/IEncodable interface

  @Override
  public void decode(String encoded) {
    // Expects the caption, the root class name, then one class, URI and resumed triple per stack
    // entry.
    StringTokenizer d = new StringTokenizer( encoded, SEPARATOR);

    caption = d.nextToken();

    String activityClassName = d.nextToken();
    try {
      // An empty class name leaves activityClass as it was.
      if ( S.isNotNull( activityClassName)  ) {
        activityClass = Class.forName(activityClassName);
      }
    } catch (ClassNotFoundException e) {
      S.err( "Unable to locate root activity class:" + activityClassName);
    }

    // Cleared before refilling because decode may run on an instance that already holds entries.
    activityStack.clear();
    while ( d.hasMoreTokens() ) {
      String actClassName = d.nextToken();
      String intentUri = d.nextToken();
      boolean resumed = Boolean.parseBoolean( d.nextToken() );

      // All three tokens are read before the class lookup, so an entry whose class fails to load
      // is skipped without shifting later triples.
      try {
        ActivityKey k = new ActivityKey( Class.forName(actClassName), intentUri);
        k.setResumed( resumed );
        activityStack.add( k );
      } catch (ClassNotFoundException e) {
        S.err( "Unable to locate stack  activity class:" + actClassName);
      }
    }

    logStack( "decoded:" + encoded, activityStack.size());
  }

  @Override
  public String encode() {
    // Every field is followed by the separator, including the last resumed flag; a null root class
    // is written as an empty string. Example: caption Home, root X, one entry Y with URI u gives
    // Home, X, Y, u, false, each followed by the separator.
    final StringBuilder e = new StringBuilder( caption);
    e.append( SEPARATOR);
    e.append( activityClass != null ? activityClass.getName() : "");
    e.append( SEPARATOR);
    for ( Iterator i = activityStack.iterator(); i.hasNext(); ) {
      ActivityKey a = (ActivityKey)i.next();
      e.append( a.activityClass.getName());
      e.append( SEPARATOR);
      e.append( a.intentUri);
      e.append( SEPARATOR);
      e.append( Boolean.toString( a.resumed) );
      e.append( SEPARATOR);
    }
    String encoded = e.toString();
    logStack( "encoded:" + encoded, activityStack.size());
    return encoded;
  }

  private ActivityKey createActivityKey(Activity a) {
    Class activityClass = a.getClass();
    // The intent's URI form is part of the key, so the same class launched with a different intent
    // counts as a new entry.
    String intentUri = a.getIntent().toURI();
    return new ActivityKey( activityClass, intentUri);
  }

  /**
   * With debug enabled the full message is logged; otherwise only the stack size is.
   */
  private static void logStack(String method, int size) {
    if ( S.debugEnabled() ) {
      S.debug( LOG_PREFIX + method);
    } else {
      S.log( LOG_PREFIX + "screens stack:" + size, true);
    }
  }

  private static void logError(String method) {
    S.err( LOG_PREFIX + method);
  }
}
