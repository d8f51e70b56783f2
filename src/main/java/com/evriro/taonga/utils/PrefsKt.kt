package com.evriro.taonga.utils
