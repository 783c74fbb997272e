package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Helper class to simplify player creation.
 */
public final class PlayerFactory {

	/**
	 * Perfoms creation and configuration of audiostream player.
	 * @param is source audiostream.
	 * @param mimeType source audiostream mime type.
	 * @param pl instance of
	 * <code>javax.microedition.media.PlayerListener</code>.
	 * @throws IOException if an I/O error occurs.
	 * @throws MediaException if an unknown audiostream format occured.
	 * @return new audiostream player instance.
	 */
	public static Player createPlayer(InputStream is, String mimeType,
			PlayerListener pl) throws IOException, MediaException {
		Player p = Manager.createPlayer(is, mimeType);
	
		p.addPlayerListener(pl);
		p.realize();
		p.prefetch();
	
		return p;
	}

}
