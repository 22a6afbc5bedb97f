package com.dortefen.app.ui.screens

// Filter sheet sort options: default content type
internal val FilterSheetNoContentType: (Any?) -> Any? = { null }
