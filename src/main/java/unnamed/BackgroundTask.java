package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Snapshot task of the camera page: takes the picture, puts it on the
 * {ProfileImage} item of the page, closes the camera and goes back.
 */
final class BackgroundTask extends Thread{
	private final TemplateScreen camera;
	private final TemplateScreen screen;

	BackgroundTask(TemplateScreen camera, TemplateScreen screen){
		this.camera = camera;
		this.screen = screen;
	}

	public void run(){
		try {
			// The snapshot bytes are stored on the page before decoding, so they are kept even
			// when createImage fails.
			byte[] bytes = TemplateScreen.setImageBytes(screen, TemplateScreen.videoControlOf(camera).getSnapshot(null));
			Image image = Image.createImage(bytes, 0, bytes.length);
			for (int i = 0; i < screen.items.size(); i++) {
				Widget item = (Widget) screen.items.elementAt(i);
				if (item.getTag().equals("{ProfileImage}")) {
					item.setImage(image);
				}
			}
		} catch (Exception e) {
			Logger.logError("@capture: " + e.toString());
		}
		// The camera is closed and cleared even when the snapshot or decoding failed, then the
		// camera page is left.
		TemplateScreen.cameraPlayerOf(camera).close();
		TemplateScreen.clearCameraPlayer(camera, null);
		MainScreen.app.navigate("back");
	}
}
