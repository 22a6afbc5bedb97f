package com.dortefen.app.ui.screens

// Default content type for list items: none.
object HomeScreenCollectionsNoContentType : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null content type, so all items count as one type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
