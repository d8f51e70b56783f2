package com.evriro.taonga.social
