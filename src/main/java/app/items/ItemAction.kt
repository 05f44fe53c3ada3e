package app.items

/** The type a DragRatingView's callback holds (ActivityDialogHolder for the rating dialog). */
interface ItemAction
