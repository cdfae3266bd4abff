package qh

import gi.SentimentItem

/** Hears the sentiment picked: its position and the item. */
typealias AlbumsPageId = (Int, SentimentItem) -> Unit
