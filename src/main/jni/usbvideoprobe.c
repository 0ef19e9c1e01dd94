/* Native side of com.ixvenix.usbvideoprobe.probe.NativeUsb: isochronous IN reception over Linux usbfs. */
#include <jni.h>
#include <errno.h>
#include <poll.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/ioctl.h>
#include <linux/usbdevice_fs.h>

#define URB_COUNT 4

struct session {
    int fd;
    int packet_size;
    int packet_count;
    int in_flight;
    int error; /* a failed resubmission, returned by the next readIso */
    struct usbdevfs_urb *urbs[URB_COUNT];
};

static int submit(struct session *s, struct usbdevfs_urb *urb) {
    if (ioctl(s->fd, USBDEVFS_SUBMITURB, urb) < 0) {
        return -errno;
    }
    s->in_flight++;
    return 0;
}

/* Discards every URB still with the kernel, reaps them all, then frees the session. */
static void release(struct session *s) {
    struct usbdevfs_urb *reaped;
    for (int i = 0; i < URB_COUNT; i++) {
        if (s->urbs[i] != NULL) {
            ioctl(s->fd, USBDEVFS_DISCARDURB, s->urbs[i]);
        }
    }
    while (s->in_flight > 0) {
        if (ioctl(s->fd, USBDEVFS_REAPURB, &reaped) == 0) {
            s->in_flight--;
        } else if (errno != EINTR) {
            break;
        }
    }
    for (int i = 0; i < URB_COUNT; i++) {
        if (s->urbs[i] != NULL) {
            free(s->urbs[i]->buffer);
            free(s->urbs[i]);
        }
    }
    free(s);
}

JNIEXPORT jlong JNICALL Java_com_ixvenix_usbvideoprobe_probe_NativeUsb_openIso(
        JNIEnv *env, jobject self, jint fd, jint endpoint, jint packetSize, jint packetCount) {
    if (fd < 0 || (endpoint & 0x80) == 0 || packetSize < 1 || packetSize > 65536 || packetCount < 1 || packetCount > 128) {
        return -EINVAL;
    }
    struct session *s = calloc(1, sizeof(struct session));
    if (s == NULL) {
        return -ENOMEM;
    }
    s->fd = fd;
    s->packet_size = packetSize;
    s->packet_count = packetCount;
    for (int i = 0; i < URB_COUNT; i++) {
        struct usbdevfs_urb *urb = calloc(1, sizeof(struct usbdevfs_urb)
                + packetCount * sizeof(struct usbdevfs_iso_packet_desc));
        if (urb == NULL || (urb->buffer = malloc((size_t) packetSize * packetCount)) == NULL) {
            free(urb);
            release(s);
            return -ENOMEM;
        }
        s->urbs[i] = urb;
        urb->type = USBDEVFS_URB_TYPE_ISO;
        urb->endpoint = (unsigned char) endpoint;
        urb->flags = USBDEVFS_URB_ISO_ASAP;
        urb->buffer_length = packetSize * packetCount;
        urb->number_of_packets = packetCount;
        for (int p = 0; p < packetCount; p++) {
            urb->iso_frame_desc[p].length = (unsigned int) packetSize;
        }
        int error = submit(s, urb);
        if (error < 0) {
            release(s);
            return error;
        }
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL Java_com_ixvenix_usbvideoprobe_probe_NativeUsb_readIso(
        JNIEnv *env, jobject self, jlong handle, jbyteArray buffer, jintArray packetLengths,
        jintArray packetStatuses, jint timeoutMs) {
    struct session *s = (struct session *) (intptr_t) handle;
    struct usbdevfs_urb *urb = NULL;
    if (s->error < 0) {
        return s->error;
    }
    if (ioctl(s->fd, USBDEVFS_REAPURBNDELAY, &urb) < 0) {
        if (errno != EAGAIN) {
            return -errno;
        }
        /* usbfs reports a completed URB as writable. */
        struct pollfd waiting = { s->fd, POLLOUT, 0 };
        int ready = poll(&waiting, 1, timeoutMs);
        if (ready <= 0) {
            return ready == 0 || errno == EINTR ? 0 : -errno;
        }
        if (ioctl(s->fd, USBDEVFS_REAPURBNDELAY, &urb) < 0) {
            return errno == EAGAIN ? 0 : -errno;
        }
    }
    s->in_flight--;
    jsize capacity = (*env)->GetArrayLength(env, buffer);
    jsize slots = (*env)->GetArrayLength(env, packetLengths);
    if ((*env)->GetArrayLength(env, packetStatuses) < slots) {
        slots = (*env)->GetArrayLength(env, packetStatuses);
    }
    int count = urb->number_of_packets < slots ? urb->number_of_packets : slots;
    for (int p = 0; p < count; p++) {
        /* Packet p sits at p * packetSize in both the URB buffer and the Java buffer. */
        jint length = (jint) urb->iso_frame_desc[p].actual_length;
        jint status = (jint) urb->iso_frame_desc[p].status;
        jsize offset = p * s->packet_size;
        jsize copied = offset >= capacity ? 0 : (length < capacity - offset ? length : capacity - offset);
        if (copied > 0) {
            (*env)->SetByteArrayRegion(env, buffer, offset, copied, (jbyte *) urb->buffer + offset);
        }
        (*env)->SetIntArrayRegion(env, packetLengths, p, 1, &copied);
        (*env)->SetIntArrayRegion(env, packetStatuses, p, 1, &status);
    }
    s->error = submit(s, urb);
    return count;
}

JNIEXPORT void JNICALL Java_com_ixvenix_usbvideoprobe_probe_NativeUsb_closeIso(
        JNIEnv *env, jobject self, jlong handle) {
    if (handle > 0) {
        release((struct session *) (intptr_t) handle);
    }
}
