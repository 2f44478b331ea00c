package com.elvavo.elvavo.utils.sensors;

class HeadsetPlugEngine$1 {
}
