package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Camera view of a page: shows the camera when shown, FIRE takes the snapshot when released
 * (TemplateScreen.startCapture), back closes the camera.
 */
final class CameraScreen extends MainScreen {
	private final TemplateScreen owner;

	/**
	 * listener is not kept.
	 */
	CameraScreen(TemplateScreen owner, AppListener listener) {
		super(MainScreen.getApp(), "Camera");
		this.owner = owner;

		addComponent(toolbar);
		addComponent(toolbarBackground);
		setRightLabel("Back");
	}

	public void onShow() {
		super.onShow();
		// startCamera does nothing when a player already exists, so showing the page again does
		// not open a second camera.
		TemplateScreen.startCamera(owner);
	}

	public void dispatchKey(int keyCode) {
		super.dispatchKey(keyCode);
		if (translateKey(keyCode) == Canvas.FIRE) {
			TemplateScreen.startCapture(owner);
		}
	}

	/**
	 * Any softkey label change closes the camera and clears the player, so the next show opens a
	 * fresh one.
	 */
	public void onLabelChanged(String label) {
		super.onLabelChanged(label);
		TemplateScreen.cameraPlayerOf(owner).close();
		TemplateScreen.clearCameraPlayer(owner, null);
		app.navigate("back");
	}
}
