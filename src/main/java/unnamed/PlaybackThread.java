/*
 * Plays a queue of media players back to back on its own thread. playTracks takes players from the
 * queue and starts the first one. It then keeps each later player in nextPlayer and waits on the
 * monitor. The end-of-media callback starts that held player, closes the finished one and wakes
 * the loop to fetch another. requestStop sets the shared flag and wakes the loop.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class PlaybackThread extends Thread implements PlayerListener {
   /**
    * Set by requestStop, by a queue failure or at the end of run, and polled by the playback loop.
    */
   public CancelFlag stopFlag;
   private PlayerQueue playerSource;
   private MidletController controller;

   // next track to play when current track ends
   private Player nextPlayer = null;
   // currently playing track
   private Player currentPlayer = null;

   /**
    * The playback loop waits on this while a track is queued; a track swap or requestStop notifies
    * it.
    */
   private Object monitor;
   /**
    * Keeps the loop's first start and the callback's swap from overlapping.
    */
   private Object volumeLock;

   public PlaybackThread(PlayerQueue playerSource, MidletController controller) {
      this.controller = controller;
      this.playerSource = playerSource;
      this.stopFlag = new CancelFlag(false);

      monitor = new Object();

      volumeLock = new Object();
   }
   
   /**
    * Only a started current player is adjusted; a queued player gets the controller's volume when
    * it starts.
    */
   public final void setVolume(int value) {
      if (currentPlayer != null) {
         if (currentPlayer.getState() == Player.STARTED) {
            VolumeControl vc = (VolumeControl) currentPlayer.getControl("VolumeControl");
            if (vc != null) {
               vc.setLevel(value);
            }
         }
      }
   }

   /**
    * The flag is set before the notify, so the woken loop sees it and leaves its while loop.
    */
   public final void requestStop() {
      stopFlag.stop();

      synchronized (monitor) {
         monitor.notify();
      }
   }

   public final void run() {
      try {
         playTracks();
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (QueueException e) {
         e.printStackTrace();
         
         // This marks the run as stopped, so the code below reshows the screen instead of toggling
         // the main panel.
         stopFlag.stop();
      } catch (MediaException e) {
         e.printStackTrace();
      } finally {
         closePlayer(currentPlayer);
         closePlayer(nextPlayer);
      }

      // playback ended without a stop request
      if (!stopFlag.isStopped()) {
         stopFlag.stop();
         controller.toggleMainPanel();
      } // stop was requested
      else {
         controller.reshowScreen();
      }
   }
   
   public final void playerUpdate(Player player, String event, Object eventData) {
      // track done
      if (event == PlayerListener.END_OF_MEDIA) {
         if (nextPlayer != null) {
            synchronized (volumeLock) {
                // start the queued track at the current volume
                boolean failed = false;
                VolumeControl vc = (VolumeControl) nextPlayer.getControl("VolumeControl");
                if (vc != null) {
                   vc.setLevel(controller.getVolume());
                }
                try {
                   nextPlayer.start();
                } catch (MediaException e) {
                   failed = true;
                }

                // perform swap
                currentPlayer.close();
                // If the start failed, currentPlayer becomes null, so the woken loop starts the
                // next dequeued player directly.
                currentPlayer = failed ? null : nextPlayer;
                if (failed) { nextPlayer.close(); }
                nextPlayer = null;
            }

            // wake playTracks so it fetches the next track
            synchronized (monitor) {
               monitor.notify();
            }
         } else {
            // With nothing queued, clearing currentPlayer makes the loop start the next dequeued
            // player at once.
            currentPlayer.close();
            currentPlayer = null;
         }
      }
   }

   /**
    * A failure to stop is ignored so that close still runs.
    */
   private static void closePlayer(Player player) {
      if (player != null) {
         if (player.getState() != Player.CLOSED) {
            try {
               player.stop();
            } catch (MediaException e) { }
            player.close();
         }
      }
   }

   private void playTracks() throws QueueException, InterruptedException, MediaException {
      currentPlayer = null;
      while (!stopFlag.isStopped()) {
         // The result may be null, and then the loop just tries again.
         nextPlayer = playerSource.dequeue();
         if (currentPlayer == null && nextPlayer != null) {
            synchronized(volumeLock) {
               // same lock as the track swap in playerUpdate
               VolumeControl volumeCtrl = (VolumeControl) nextPlayer.getControl("VolumeControl");
               if (volumeCtrl != null) {
                  volumeCtrl.setLevel(controller.getVolume());
               }

               nextPlayer.start();
               currentPlayer = nextPlayer;
               nextPlayer = null;
            }
         } else {
            // wait for next notify, unless the track swap or a stop request has come already
            synchronized (monitor) {
               // Skipping the wait when nextPlayer is already null covers a swap that happened
               // before this lock was taken.
               if (nextPlayer != null && !stopFlag.isStopped()) monitor.wait();
            }
         }
      }
   }
}
