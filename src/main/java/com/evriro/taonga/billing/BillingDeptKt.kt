package com.evriro.taonga.billing
