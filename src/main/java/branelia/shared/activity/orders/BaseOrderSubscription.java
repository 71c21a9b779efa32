/*
 * Drives the dialog states an order screen goes through while an order is sent: a warning dialog,
 * a confirmation dialog, a plain message and a busy hourglass. Callers use the set... methods,
 * which queue work on the AWorker queue. There the matching state copies the data, becomes current
 * through setupCurrentState and calls notifyUI so the UI can build its dialog. Dismissing warnings
 * steps through the pending ones until none remain, then setOrderDoneState runs. Choosing a
 * confirmation option enters the hourglass state and sends a ConfirmOrderRequest through Control.
 * Subclasses supply the status subscriptions, the done state and the transmit-lock release.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;

import build.BuildId;

import control.Control;
import control.LogoutState;

import java.util.Hashtable;

import orders.ConfirmOrderRequest;
import orders.IOrderSubmitResponseProcessor;

import branelia.shared.R;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.app.AWorker;
import branelia.shared.app.LogoutManager;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.ButtonMessage;

import utils.ArString;
import utils.HtmlToText;
import utils.S;
import utils.StringUtils;

abstract public class BaseOrderSubscription<T extends Activity> extends StatefullSubscription<T> {
   private final WarningState m_warningState = new WarningState();
   private final SyncMessageState m_messageState = new SyncMessageState();
   private final TransmitConfirmationState m_transmitConfirmation = new TransmitConfirmationState();
   private final HourglassState m_transmitState = new HourglassState( false);
   /**
    * Shared with every confirmation dialog built by TransmitConfirmationState, so each
    * confirmation reply is passed to this same processor.
    */
   private final OrderSubmitProcessor m_orderSubmitProcessor = new OrderSubmitProcessor( this);
   
   protected BaseOrderSubscription(BaseSubscription.SubscriptionKey key) {
      super( key);
   }

   public Dialog warningDialog() {
      return m_warningState.dialog();
   }
   
   public Dialog confirmationDialog() {
      return m_transmitConfirmation.dialog();
   }
   
   public OrderSubmitProcessor orderSubmitProcessor() {
      return m_orderSubmitProcessor;
   }
   
   /**
    * Subscribes to submit status for the order on the caller's thread, then queues the warnings;
    * the warning state is only filled and made current later, when the AWorker task runs.
    */
   protected void setSubmitWarningsState( Hashtable warnings, final Long orderId, final Long parentOrderId) {
      initSubmitStatusSubscription( orderId, parentOrderId, true);
      m_warningState.onShowWarning( warnings, orderId, parentOrderId);
   }

   abstract protected void initStatusSubscription( final Long orderID, final boolean subscribe);

   abstract protected void initSubmitStatusSubscription( final Long orderID, final Long parentOrderID, final boolean subscribe);

   public void setMessageState( String message) {
      m_messageState.showMessage( message);
   }

   /**
    * The follow-up runnable first clears the message state and then logs the application out with
    * MESSAGE_TIMEOUT, so the message state is no longer current when logout starts.
    */
   protected void setMessageStateAndLogout( String message) {
      m_messageState.showMessage( message, new Runnable() {
         public void run() {
            clearStateSync( m_messageState);
            LogoutManager.applicationLogOut( LogoutState.MESSAGE_TIMEOUT);
         }
      });
   }

   public void setMessageStateAndClose( String message) {
      // Uses the inherited FINISH_ACTIVITY_TASK as the runnable handed to the message state.
      m_messageState.showMessage( message, FINISH_ACTIVITY_TASK);
   }

   protected void setMessageStateAndClose( String message, Runnable r) {
      m_messageState.showMessage( message, r);
   }

   protected void setTransmitConfirmationState( final ConfirmOrderRequest req) {
      m_transmitConfirmation.onShowConfirmation( req);
   }
   
   abstract protected void setOrderDoneState( Long orderId, final Long parentOrderId);

   // Hourglass state logic
   public void setInTransmitState() {
      m_transmitState.startAction();
   }

   /**
    * Checked on the AWorker queue, where this class also switches its states. If the hourglass is
    * not the current state there, the subclass releases its transmit lock.
    */
   public void checkInTransmitState() {
      AWorker.instance().addTask( new Runnable() {
         public void run() {
            if( currentState() != m_transmitState) {
               clearTransmitLock();
            }
         }
      });
   }

   abstract protected void clearTransmitLock();

   /**
    * Keeps the pending warnings keyed by id and shows them as a chain of single-button dialogs,
    * one warning per dialog.
    */
   private class WarningState extends ButtonMessageState {
      private boolean m_needRecreate;
      private Hashtable m_warnings = new Hashtable();
      private Long m_orderId;
      private Long m_parentOrderId;

      public int getDialogId() {
         return SharedDialogId.ORDER_TRANSMIT_WARNING;
      }

      protected boolean needRecreate() {
         return m_needRecreate;
      }

      /**
       * The AWorker task replaces any earlier warnings (clear, then putAll) rather than merging
       * with them. It also resets the suppress flag before making this state current and notifying
       * the UI.
       */
      private void onShowWarning( final Hashtable receivedWarnings, final Long orderId, final Long parentOrderId) {
         Runnable run = new Runnable() {
            public void run() {
               m_orderId = orderId;
               m_parentOrderId = parentOrderId;
               m_warnings.clear();
               m_warnings.putAll( receivedWarnings);

               suppressed( false);
               setupCurrentState();

               notifyUI();
            }
         };
         AWorker.instance().addTask( run);
      }

      /**
       * Runs after a warning is acknowledged. With warnings A and B pending, OK on the first
       * leaves one, so the flag is set and the UI rebuilds the dialog for it. OK on the second
       * empties the map, and the order moves to its done state.
       */
      private void onShowWarning() {
         if( m_warnings.isEmpty() ) {
            setOrderDoneState( m_orderId, m_parentOrderId);
         } else {
            m_needRecreate = true;
            notifyUI();
         }
      }

      /**
       * Clears the flag before the base rebuild, so needRecreate reports false until another
       * warning is acknowledged.
       */
      protected void recreate() {
         m_needRecreate = false;
         super.recreate();
      }

      protected Dialog createDialog() {
         ButtonMessage dialog = null;

         // Returns null when no warnings remain or no activity is attached. Hashtable enumeration
         // order is unspecified, so warnings are not shown in the order they were received.
         if( !m_warnings.isEmpty() ) {
            final String id = (String) m_warnings.keys().nextElement();
            String warning = (String)m_warnings.get( id);
            if( S.debugEnabled() ) {
               S.debug( StringUtils.concatAll( "  Warning[", id, "]: ", warning));
            }
            if( activity() != null) {
               dialog = new ButtonMessage( activity(), getDialogId(), id, true, suppressed() );
               // Text starting with "<html>" is reduced to plain text by stripping its tags, since
               // the dialog shows it as a plain message.
               if( warning.startsWith( "<html>")) {
                  warning = HtmlToText.removeTags( warning);
               }
               dialog.setMessage( warning);
               // Tablet builds set the dialog's own title; other builds set the caption of its
               // title view.
               if( BuildId.IS_TABLET) {
                  dialog.setTitle( L.getString( R.string.MESSAGE));
               } else {
                  dialog.title().setCaption( L.getString( R.string.MESSAGE));
               }
               dialog.addButtons( ButtonMessage.OK_OPTIONS, null, new ButtonMessage.ISelectionListener() {
                  public void optionSelected(String selectedOption) {
                     // Removes the warning shown in this dialog, captured as id, before moving on.
                     // Without this, the same warning would be picked again.
                     m_warnings.remove( id);
                     suppressed( false);
                     onShowWarning();
                  }
               });
            }
         }

         return dialog;
      }
   }

   /**
    * Copy of the fields of a ConfirmOrderRequest that the confirmation dialog needs, so the dialog
    * can be rebuilt on whatever activity is current.
    */
   private static class ConfirmationDialogData {
      private Long m_orderId;
      private String m_text;
      private String m_msgId;
      private ArString m_options;
      private String m_requestId;
      private boolean m_hasSuppress;

      private void init( String[] options, String msgId, String text, String requestId, boolean hasSuppress, Long orderId) {
         m_options = new ArString( options);
         m_msgId = msgId;
         m_text = text;
         m_requestId = requestId;
         m_hasSuppress = hasSuppress;
         m_orderId = orderId;
      }

      /**
       * Each option button gets the same listener. The listener first enters the hourglass state,
       * then sends a reply made of the stored request id, the order id and the text of the chosen
       * option. The reply goes through Control with the given processor.
       */
      private ButtonMessage createDialog( final BaseOrderSubscription<?> subscription,
            Activity activity, final IOrderSubmitResponseProcessor processor,
            boolean isChecked) {
         ButtonMessage dialog = new ButtonMessage( activity, SharedDialogId.ORDER_TRANSMIT_CONFIRMATION, m_msgId, m_hasSuppress, isChecked);
         dialog.setMessage( m_text.startsWith( "<html>") ? HtmlToText.removeTags( m_text) : m_text);
         if( BuildId.IS_TABLET ) {
            dialog.setTitle( L.getString( R.string.CONFIRM));
         } else {
            dialog.title().setCaption( L.getString( R.string.CONFIRM));
         }
         dialog.addButtons( m_options, null, new ButtonMessage.ISelectionListener() {
            public void optionSelected( String selectedOption) {
               subscription.setInTransmitState();

               ConfirmOrderRequest reply = new ConfirmOrderRequest( m_requestId, m_orderId, selectedOption );
               Control.instance().submitOrderQuestionConfirm( reply, processor);
            }
         });
         return dialog;
      }
   }

   private class TransmitConfirmationState extends ButtonMessageState {
      private ConfirmationDialogData m_confirmationDialogData;
      private boolean m_needRecreate;

      public int getDialogId() {
         return SharedDialogId.ORDER_TRANSMIT_CONFIRMATION;
      }

      protected boolean needRecreate() {
         return m_needRecreate;
      }

      /**
       * The AWorker task copies the message id, text, suppress flag and options out of the request
       * and replaces any earlier dialog data. It then makes this state current and sets the
       * recreate flag, so the next UI pass builds the dialog from the new data.
       */
      private void onShowConfirmation( final ConfirmOrderRequest req) {
         Runnable r = new Runnable() {
            public void run() {
               String msgId = req.message().id();
               String text = req.getText();
               if( S.debugEnabled() ) {
                  S.debug( StringUtils.concatAll( "  msgId=", msgId, ", text: ", text));
               }
               boolean hasSuppress = req.hasSuppress();
               ArString options = req.getOptions();
               if( S.debugEnabled() ) {
                  S.debug( StringUtils.concatAll( "   options: ", options));
               }

               suppressed( false);
               m_confirmationDialogData = new ConfirmationDialogData();
               m_confirmationDialogData.init( options.toStrArray(), msgId, text,
                     req.requestID(), hasSuppress, req.orderID());
               setupCurrentState();
               m_needRecreate = true;

               notifyUI();
            }
         };
         AWorker.instance().addTask( r);
      }

      protected void recreate() {
         m_needRecreate = false;
         super.recreate();
      }

      /**
       * Returns null when no activity is attached. It relies on onShowConfirmation having set
       * m_confirmationDialogData first.
       */
      protected Dialog createDialog() {
         return activity() == null ? null :
               m_confirmationDialogData.createDialog( BaseOrderSubscription.this,
                     activity(), m_orderSubmitProcessor, suppressed() );
      }
   }
}
