package com.dortefen.app.ui.screens

// Removable chip lazy items: default content type
internal val TagNoContentType: (Any?) -> Any? = { null }
