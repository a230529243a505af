/*
 * One place from a subsection file: its title and coordinates.
 */
package com.obvizo.v2.core.data.models.content

data class GBItem(val title: String, val latitude: Double, val longitude: Double)
