package com.obraren.game.commongamenew.drama.data

import java.io.Serializable

class DramaBean : Serializable
