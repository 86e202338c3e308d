package com.zalnobex.nfcreader

/** One tag read, as NfcUtils.buildTagRecord decodes it and TagAdapter shows it. */
data class TagRecord(
    val timestamp: String,
    val uidHex: String,
    val technologies: List<String>,
    val details: List<Pair<String, String>>
)
