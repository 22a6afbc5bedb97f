package com.dortefen.app.ui.screens

// Catalog sort row lazy items: default content type
internal val SortNoContentType: (Any?) -> Any? = { null }
