/*
 * One titled row of news items with its own sort key, which defaults to "date".
 */
package com.dortefen.app.ui

import com.dortefen.app.data.NewsItem

data class HomeRow(
  val title: String,
  val items: List<NewsItem>,
  val sort: String = "date"
)
