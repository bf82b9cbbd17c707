# Stands in for the camera (an RTSP device): GStreamer's RTSP server on 127.0.0.1 with H.264 video and AAC audio
# at /live, Digest auth, RTSP-over-HTTP tunnelling on the same port.
# Usage: /usr/bin/python3 stubs/camera.py PORT [USER PASSWORD]   (default user/password: admin/admin)
import sys

import gi
gi.require_version('Gst', '1.0')
gi.require_version('GstRtsp', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtsp, GstRtspServer

Gst.init(None)
port = sys.argv[1]
user, password = (sys.argv[2], sys.argv[3]) if len(sys.argv) > 3 else ('admin', 'admin')

server = GstRtspServer.RTSPServer()
server.set_address('127.0.0.1')
server.set_service(port)

factory = GstRtspServer.RTSPMediaFactory()
factory.set_launch('( videotestsrc is-live=true ! video/x-raw,width=320,height=240,framerate=10/1 '
                   '! x264enc tune=zerolatency key-int-max=10 ! rtph264pay name=pay0 pt=96 config-interval=1 '
                   'audiotestsrc is-live=true ! audioconvert ! voaacenc ! rtpmp4gpay name=pay1 pt=97 )')
factory.set_shared(True)
permissions = GstRtspServer.RTSPPermissions()
permissions.add_permission_for_role('user', 'media.factory.access', True)
permissions.add_permission_for_role('user', 'media.factory.construct', True)
factory.set_permissions(permissions)
server.get_mount_points().add_factory('/live', factory)

auth = GstRtspServer.RTSPAuth()
auth.set_supported_methods(GstRtsp.RTSPAuthMethod.DIGEST)
token = GstRtspServer.RTSPToken()
token.set_string('media.factory.role', 'user')
auth.add_digest(user, password, token)
server.set_auth(auth)

server.attach(None)
print('camera listening on 127.0.0.1:%s' % port, flush=True)
GLib.MainLoop().run()
