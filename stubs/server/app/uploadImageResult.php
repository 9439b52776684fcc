<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. multipart resultPic (+ username, checksum)
reply(['code' => 200, 'resultPicName' => save_upload('resultPic', 'service.example')]);
