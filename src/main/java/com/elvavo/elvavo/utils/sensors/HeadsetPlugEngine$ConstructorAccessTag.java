package com.elvavo.elvavo.utils.sensors;

class HeadsetPlugEngine$ConstructorAccessTag {
}
