package app.framework.core.api;

/**
 * A screen that slides in or out: the container runs its task on a thread of its own and animates
 * its view through the values given, along X when horizontal, else along Y.
 */
public interface AnimatedScreen extends Screen {

	void prepareAnimation();

	void runAnimationTask();

	float[] getAnimationValues();

	boolean isHorizontal();
}
