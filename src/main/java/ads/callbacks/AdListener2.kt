package ads.callbacks

import adapters.AdFailureListener
import adapters.AdLoadListener

/**
 * The screen a NativeAdHolder renders for: it hears when the holder's ad has loaded and when none
 * could be loaded.
 */
interface AdListener2 : AdLoadListener, AdFailureListener
