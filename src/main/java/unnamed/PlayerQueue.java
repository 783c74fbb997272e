/*
 * Holds Player objects in first-in, first-out order, guarded by the Vector's own monitor. Dequeue
 * hands out the oldest player, waiting up to sixty seconds when empty while the controller shows a
 * prefetching notice; clear closes every queued player and wakes waiters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.Player;

public final class PlayerQueue {
	private Vector players;
	private MidletController controller;
	
	public PlayerQueue(MidletController controller) {
		this.controller = controller;
		players = new Vector(3, 3);
	}
	
	public final void clear() {
		synchronized(players) {
			Player p = null;
			while (!players.isEmpty()) {
				p = (Player)players.firstElement();
				players.removeElement(p);
				p.close();
				p = null;
			}
			players.notifyAll();
		}
	}
	
	public final void enqueue(Player elem) throws QueueException {
		synchronized(players) {
			if (players.contains(elem)) {
				throw new QueueException("Element already in queue.");
			} else {
				players.addElement(elem);
				// Waiters are woken and a background refresh requested only when the queue reaches
				// exactly two players.
				if (players.size() == 2) {
					players.notifyAll();
					controller.refreshInBackground();
				}
			}
		}
	}
	
	public final Player dequeue() throws QueueException {
		Player p;

		synchronized(players) {

			if (players.isEmpty()){
				controller.showPrefetching();

				try {
					players.wait(60000);
				} catch(InterruptedException ie) {
					throw new QueueException(ie.getMessage());
				}
				
				// Still empty after the timed wait, so a localized error is thrown.
				if (players.isEmpty()) {
					throw new QueueException(
					controller.getStrings().getString("Queue_is_empty"));
				}
			}
			
			p = (Player) players.firstElement();
			players.removeElement(p);
		}
		return p;
	}
}
