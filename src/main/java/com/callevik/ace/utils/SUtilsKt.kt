package com.callevik.ace.utils
