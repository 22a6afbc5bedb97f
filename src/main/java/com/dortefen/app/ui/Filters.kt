/*
 * Immutable filter state whose defaults are no genres, null optional fields, a 0 minimum rating
 * and sort "date" in "desc" order.
 */
package com.dortefen.app.ui

data class Filters(
  val genres: List<String> = emptyList(),
  val year: String? = null,
  val country: String? = null,
  val stream: String? = null,
  val category: String? = null,
  val minRating: Float = 0f,
  val sort: String = "date",
  val order: String = "desc"
)
