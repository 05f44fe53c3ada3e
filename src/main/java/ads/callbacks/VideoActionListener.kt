package ads.callbacks

/**
 * Marks the screen that hosts a VideosAdapter; the adapter's click listeners cast it back to that
 * screen.
 */
interface VideoActionListener
