package com.altatix.client

import tools.jackson.databind.json.JsonMapper

/** The one JSON mapper: it reads the package managers' JSON and writes the responses. */
object Json {
    val mapper: JsonMapper = JsonMapper.builder().build()
}
