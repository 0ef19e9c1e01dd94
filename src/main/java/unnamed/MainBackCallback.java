/*
 * Back-press callback with two behaviours chosen by the constructor, which passes false for a
 * BackStackHost and true for MainActivity to the superclass. Type 0 either applies the host's last
 * pending operation and cleans up, or finishes the dispatcher's owner. Type 1 walks the activity's
 * back steps in order: an upload in progress swallows the press, a running detection is cancelled,
 * a shown report is reset and the device list refreshed, and otherwise the callback disables
 * itself and passes the press on.
 */
package unnamed;

import com.ixvenix.usbvideoprobe.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

public final class MainBackCallback extends OnBackPressedCallback {
   public final byte type;
   public final Object target;

   public MainBackCallback(BackStackHost host) {
      super(false);
      this.type = (byte)0;
      this.target = host;
   }

   public MainBackCallback(MainActivity activity) {
      super(true);
      this.type = (byte)1;
      this.target = activity;
   }

   @Override
   public final void handleOnBackPressed() {
      byte type = this.type;
      Object target = this.target;
      switch (type) {
         case 0:
            BackStackHost host = (BackStackHost)target;
            host.setPreventDispatchOpsCompleted(true);
            // When host.backCallback is enabled the pending work is applied; otherwise the press
            // finishes whatever dispatcher.getOwner() returns.
            if (host.backCallback.enabled) {
               host.setPreventDispatchOpsCompleted(false);
               host.supportsChangeAnimations(true);
               ArrayList records = host.postponedCallbacks;
               ArrayList flags = host.finalCallbacks;
               ArrayList pending = host.pendingOperations;
               int lastIndex;
               // lastIndex is size minus 1, or -1 when the list is null or empty, which skips the
               // block below.
               if (pending != null && !pending.isEmpty()) {
                  lastIndex = host.pendingOperations.size() - 1;
               } else {
                  lastIndex = -1;
               }

               if (lastIndex >= 0) {
                  // The loop starts and stops at the same index, so exactly the last pending
                  // operation moves to records with a true flag; with three pending, only index 2
                  // moves.
                  for (int index = host.pendingOperations.size() - 1; index >= lastIndex; --index) {
                     records.add((UpdatePass)host.pendingOperations.remove(index));
                     flags.add(true);
                  }

                  host.reorderPendingUpdate = true;

                  // finishExclusiveOps sits in finally so it runs even if applyChanges throws.
                  try {
                     host.applyChanges(records, flags);
                  } finally {
                     host.finishExclusiveOps();
                  }
               }

               host.cleanup();
               // Drops tracker map entries whose value is null.
               host._tracker.map.values().removeAll(Collections.singleton(null));
            } else {
               host.dispatcher.getOwner().finish();
            }

            return;
         default:
            MainActivity activity = (MainActivity)target;
            MainViewModel model = activity.model;
            // Each read of activity.model is checked; a null model is reported through
            // ByteUtils.throwUninitialized with the name model and the branch ends in a throw.
            if (model == null) {
               ByteUtils.throwUninitialized("model");
               throw null;
            }

            ProbeUiState ui = (ProbeUiState)model.detectionStateView.getValue();
            // While an upload is in progress the press is consumed and nothing else happens.
            if (ui == null || !ui.uploading) {
               MainViewModel runningModel = activity.model;
               if (runningModel == null) {
                  ByteUtils.throwUninitialized("model");
                  throw null;
               }

               ProbeUiState runningUi = (ProbeUiState)runningModel.detectionStateView.getValue();
               // A running detection is cancelled before any other step is considered.
               if (runningUi != null && runningUi.running) {
                  MainViewModel cancelModel = activity.model;
                  if (cancelModel == null) {
                     ByteUtils.throwUninitialized("model");
                     throw null;
                  }

                  cancelModel.cancelDetection();
               } else {
                  MainViewModel reportModel = activity.model;
                  if (reportModel == null) {
                     ByteUtils.throwUninitialized("model");
                     throw null;
                  }

                  ProbeUiState reportUi = (ProbeUiState)reportModel.detectionStateView.getValue();
                  // With a report present, the preview is reset and the device list reloads with
                  // the reason back.
                  if ((reportUi != null ? reportUi.report : null) != null) {
                     MainViewModel resetModel = activity.model;
                     if (resetModel == null) {
                        ByteUtils.throwUninitialized("model");
                        throw null;
                     }

                     resetModel.resetPreview();
                     activity.refreshDeviceList("back");
                  } else {
                     // The callback disables itself first, then hands the press to the
                     // dispatcher's callback state so other handling can take it.
                     this.setEnabled(false);
                     OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher)activity.dispatcherProvider.get();
                     CallbackState callbackState = dispatcher.getCallbackState();
                     callbackState.handleOnBackPressed();
                  }
               }
            }

            return;
      }
   }
}
